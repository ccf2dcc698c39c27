/*
 * Wraps a layout whose only required view is its root FrameLayout, exposed both through getRoot
 * and as activityLoginContainer.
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

public final class ActivityLoginPBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityLoginContainer;

  private ActivityLoginPBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityLoginContainer) {
    this.rootView = rootView;
    this.activityLoginContainer = activityLoginContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginPBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves attachment to the caller; with no parent, the root's layout attributes have no
    // container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginPBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast below and yield a binding whose fields
    // are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout activityLoginContainer = (FrameLayout) rootView;

    // The same cast appears twice, once for the private root and once for the public field, giving
    // two references to one view.
    return new ActivityLoginPBinding((FrameLayout) rootView, activityLoginContainer);
  }
}
