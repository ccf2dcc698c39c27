/*
 * Binds ptt_only_coordinator_screen, which exposes only its FrameLayout root. bind therefore does
 * no id lookups and can fail only on a null or wrongly typed root.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

/**
 * Typed references to the views of ptt_only_coordinator_screen: the push-to-talk-only coordinator, an empty frame its child screens are shown in.
 */
public final class PttOnlyCoordinatorScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private PttOnlyCoordinatorScreenBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttOnlyCoordinatorScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Unattached, and without layout params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttOnlyCoordinatorScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ptt_only_coordinator_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttOnlyCoordinatorScreenBinding bind(@NonNull View rootView) {
    // With no lookups there is no missing id to report, so a null root is the one case checked
    // explicitly, using the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a FrameLayout throws ClassCastException.
    return new PttOnlyCoordinatorScreenBinding((FrameLayout) rootView);
  }
}
