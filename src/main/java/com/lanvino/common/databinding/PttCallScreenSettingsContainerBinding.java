/*
 * Wraps the settings container layout, whose root is itself a single ImageView. No child lookups
 * happen, so bind only rejects null and casts, and both inflate overloads feed it.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PttCallScreenSettingsContainerBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private PttCallScreenSettingsContainerBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PttCallScreenSettingsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttCallScreenSettingsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so that it returns the inflated view rather than the parent.
    // attachToParent then adds it manually, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.ptt_call_screen_settings_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttCallScreenSettingsContainerBinding bind(@NonNull View rootView) {
    // A null argument fails here with the message rootView, before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an ImageView makes this cast throw ClassCastException.
    return new PttCallScreenSettingsContainerBinding((ImageView) rootView);
  }
}
