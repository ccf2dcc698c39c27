/*
 * Binds the progress bar layout, whose root is the ProgressBar itself. Bind does no child lookup.
 * It checks for null, casts the root to ProgressBar, and stores it as both root and bar, so
 * getRoot returns the bar too.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ImProgressBarBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar imItemProgressBar;

  private ImProgressBarBinding(@NonNull ProgressBar rootView,
      @NonNull ProgressBar imItemProgressBar) {
    this.rootView = rootView;
    this.imItemProgressBar = imItemProgressBar;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ImProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the returned view is the ProgressBar root that bind casts.
    View root = inflater.inflate(R.layout.im_progress_bar, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImProgressBarBinding bind(@NonNull View rootView) {
    // Without this check a null root would reach the cast and be stored unnoticed, since casting
    // null does not throw.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a ProgressBar.
    ProgressBar imItemProgressBar = (ProgressBar) rootView;

    // Root and bar are the same view.
    return new ImProgressBarBinding(imItemProgressBar, imItemProgressBar);
  }
}
