/*
 * Wraps the last_item_fab_placeholder layout, whose root FrameLayout is the only view exposed, so
 * bind needs no child lookups.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class LastItemFabPlaceholderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private LastItemFabPlaceholderBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LastItemFabPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LastItemFabPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.last_item_fab_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LastItemFabPlaceholderBinding bind(@NonNull View rootView) {
    // This explicit check is the only validation, because no children are looked up. A null root
    // fails here with a NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a FrameLayout.
    return new LastItemFabPlaceholderBinding((FrameLayout) rootView);
  }
}
