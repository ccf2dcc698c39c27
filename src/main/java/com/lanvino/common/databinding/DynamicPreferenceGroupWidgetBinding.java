/*
 * Binds the dynamic_preference_group_widget layout, whose root is a single ImageView exposed both
 * as the root and as dynamicPreferenceGroupButton. inflate builds the view and calls bind, which
 * only checks for null and casts. With no child lookups, there is no missing-id path.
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

public final class DynamicPreferenceGroupWidgetBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView dynamicPreferenceGroupButton;

  private DynamicPreferenceGroupWidgetBinding(@NonNull ImageView rootView,
      @NonNull ImageView dynamicPreferenceGroupButton) {
    this.rootView = rootView;
    this.dynamicPreferenceGroupButton = dynamicPreferenceGroupButton;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicPreferenceGroupWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DynamicPreferenceGroupWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dynamic_preference_group_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicPreferenceGroupWidgetBinding bind(@NonNull View rootView) {
    // The only failure bind reports itself: a null root throws with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields end up referencing the same ImageView; a root of another type throws
    // ClassCastException.
    ImageView dynamicPreferenceGroupButton = (ImageView) rootView;

    return new DynamicPreferenceGroupWidgetBinding((ImageView) rootView,
        dynamicPreferenceGroupButton);
  }
}
