/*
 * Gives typed access to the screen recording overlay layout. It exposes only its FrameLayout root
 * and no child views, so bind has no lookups that can fail.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ScreenRecordingOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ScreenRecordingOverlayBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenRecordingOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenRecordingOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.screen_recording_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenRecordingOverlayBinding bind(@NonNull View rootView) {
    // The annotations do not stop a null at run time, so a null view is rejected here with a
    // NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any non-null view is accepted as long as it is a FrameLayout; other types throw
    // ClassCastException.
    return new ScreenRecordingOverlayBinding((FrameLayout) rootView);
  }
}
