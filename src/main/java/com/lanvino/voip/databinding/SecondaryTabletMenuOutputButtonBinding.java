/*
 * Wraps a one-view layout whose root ImageView is the output button, and exposes it both as the
 * root and as outputButton. inflate goes through bind, and bind checks for null and then casts,
 * with no child lookup.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class SecondaryTabletMenuOutputButtonBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView outputButton;

  private SecondaryTabletMenuOutputButtonBinding(@NonNull ImageView rootView,
      @NonNull ImageView outputButton) {
    this.rootView = rootView;
    this.outputButton = outputButton;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SecondaryTabletMenuOutputButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecondaryTabletMenuOutputButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters, but the view is attached only by the addView call
    // below. That call needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.secondary_tablet_menu_output_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecondaryTabletMenuOutputButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // outputButton and the root are the same object. A root that is not an ImageView throws
    // ClassCastException here.
    ImageView outputButton = (ImageView) rootView;

    return new SecondaryTabletMenuOutputButtonBinding((ImageView) rootView, outputButton);
  }
}
