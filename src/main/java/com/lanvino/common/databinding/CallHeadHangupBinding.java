/*
 * Binds the call_head_hangup layout, whose root FrameLayout serves both as the binding root and as
 * the container field, plus one icon found beneath it. The inflate overloads inflate the layout
 * and pass the root to bind, which throws if the icon is missing.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class CallHeadHangupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout callHeadHangupContainer;

  @NonNull
  public final ImageView callHeadHangupIcon;

  private CallHeadHangupBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout callHeadHangupContainer, @NonNull ImageView callHeadHangupIcon) {
    this.rootView = rootView;
    this.callHeadHangupContainer = callHeadHangupContainer;
    this.callHeadHangupIcon = callHeadHangupIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallHeadHangupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallHeadHangupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding by hand still gives the root layout params for
    // parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.call_head_hangup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallHeadHangupBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in 'id' for the error message below.
    int id;
    missingId: {
      // The container is the root view itself, so it needs no lookup or null check; a root that is
      // not a FrameLayout throws ClassCastException here.
      FrameLayout callHeadHangupContainer = (FrameLayout) rootView;

      id = R.id.call_head_hangup_icon;
      ImageView callHeadHangupIcon = (ImageView) rootView.findViewById(id);
      if (callHeadHangupIcon == null) {
        break missingId;
      }

      return new CallHeadHangupBinding((FrameLayout) rootView, callHeadHangupContainer,
          callHeadHangupIcon);
    }
    // Only the icon lookup can break out of the block, so the message always carries the resource
    // name of call_head_hangup_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
