/*
 * Binds the dynamic_preference_widget layout, a single ImageView that serves as both the root and
 * dynamicPreferenceButton. inflate inflates it unattached, attaches it to parent only when asked,
 * and passes it to bind. bind null-checks and casts without any id lookups.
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

public final class DynamicPreferenceWidgetBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView dynamicPreferenceButton;

  private DynamicPreferenceWidgetBinding(@NonNull ImageView rootView,
      @NonNull ImageView dynamicPreferenceButton) {
    this.rootView = rootView;
    this.dynamicPreferenceButton = dynamicPreferenceButton;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicPreferenceWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DynamicPreferenceWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dynamic_preference_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicPreferenceWidgetBinding bind(@NonNull View rootView) {
    // Guards the only input: a null root throws with the message rootView rather than being
    // stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No findViewById is needed because the button is the root, so both fields hold the same view.
    // A non-ImageView root throws ClassCastException.
    ImageView dynamicPreferenceButton = (ImageView) rootView;

    return new DynamicPreferenceWidgetBinding((ImageView) rootView, dynamicPreferenceButton);
  }
}
