/*
 * Wraps a layout whose root view is itself the mute button, a TwoStateImageView, and exposes that
 * view both as the root and as buttonVideoMute. inflate creates the view from the layout resource
 * and may add it to a parent. bind then only casts the root, because there are no children to look
 * up.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView;
import com.lanvino.voip.R;

public final class SecondaryTabletMenuMuteButtonBinding implements ViewBinding {
  @NonNull
  private final TwoStateImageView rootView;

  @NonNull
  public final TwoStateImageView buttonVideoMute;

  private SecondaryTabletMenuMuteButtonBinding(@NonNull TwoStateImageView rootView,
      @NonNull TwoStateImageView buttonVideoMute) {
    this.rootView = rootView;
    this.buttonVideoMute = buttonVideoMute;
  }

  @Override
  @NonNull
  public TwoStateImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SecondaryTabletMenuMuteButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecondaryTabletMenuMuteButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached only through addView below, so here the parent only supplies layout
    // parameters. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.secondary_tablet_menu_mute_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecondaryTabletMenuMuteButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields end up pointing at the same view object. A root of any other type fails this
    // cast with ClassCastException.
    TwoStateImageView buttonVideoMute = (TwoStateImageView) rootView;

    return new SecondaryTabletMenuMuteButtonBinding((TwoStateImageView) rootView, buttonVideoMute);
  }
}
