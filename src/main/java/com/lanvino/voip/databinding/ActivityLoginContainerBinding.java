/*
 * Wraps a layout whose root FrameLayout is itself the login fragment container, so binding needs
 * no child lookups.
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

public final class ActivityLoginContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityLoginFragmentContainer;

  private ActivityLoginContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityLoginFragmentContainer) {
    // Both fields end up referencing the same FrameLayout instance passed through bind.
    this.rootView = rootView;
    this.activityLoginFragmentContainer = activityLoginFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginContainerBinding bind(@NonNull View rootView) {
    // Checked explicitly because, with no ids to look up, nothing else dereferences rootView
    // before the cast; a null root would otherwise produce a binding full of nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another view type fails this cast with ClassCastException.
    FrameLayout activityLoginFragmentContainer = (FrameLayout) rootView;

    return new ActivityLoginContainerBinding((FrameLayout) rootView,
        activityLoginFragmentContainer);
  }
}
