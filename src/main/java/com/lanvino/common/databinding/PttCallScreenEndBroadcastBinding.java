/*
 * Binds the ptt_call_screen_end_broadcast layout, whose root is itself the MaterialButton, so
 * there is no child lookup. bind checks the root for null and casts it, and the binding's root and
 * its button field point at the same view.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.google.android.material.button.MaterialButton;

public final class PttCallScreenEndBroadcastBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  @NonNull
  public final MaterialButton pttCoordinatorEndBroadcast;

  private PttCallScreenEndBroadcastBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton pttCoordinatorEndBroadcast) {
    this.rootView = rootView;
    this.pttCoordinatorEndBroadcast = pttCoordinatorEndBroadcast;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static PttCallScreenEndBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttCallScreenEndBroadcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adding root to the parent adds the button itself, since it has no wrapping layout.
    View root = inflater.inflate(R.layout.ptt_call_screen_end_broadcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttCallScreenEndBroadcastBinding bind(@NonNull View rootView) {
    // With no children to find, the only failure paths are this null check and the cast below.
    // This check reports rootView rather than a resource name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a MaterialButton throws ClassCastException here.
    MaterialButton pttCoordinatorEndBroadcast = (MaterialButton) rootView;

    // rootView and pttCoordinatorEndBroadcast are the same object, so a change made through one is
    // seen through the other.
    return new PttCallScreenEndBroadcastBinding((MaterialButton) rootView, pttCoordinatorEndBroadcast);
  }
}
