/*
 * Binds the connection status layout, whose root is a single ImageView exposed twice: through
 * getRoot and through pttConnectionStatusImage. bind does the only work, rejecting null and
 * casting, and the inflate overloads feed it.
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

public final class PttConnectionStatusBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView pttConnectionStatusImage;

  private PttConnectionStatusBinding(@NonNull ImageView rootView,
      @NonNull ImageView pttConnectionStatusImage) {
    this.rootView = rootView;
    this.pttConnectionStatusImage = pttConnectionStatusImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PttConnectionStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttConnectionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the parent only for layout params; attaching is left to the branch below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.ptt_connection_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttConnectionStatusBinding bind(@NonNull View rootView) {
    // This check gives a null root a NullPointerException naming rootView instead of a failure
    // inside the casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The status image is the root view itself, not a child found by id. Both fields therefore
    // refer to the same object, and no missing-view error can arise.
    ImageView pttConnectionStatusImage = (ImageView) rootView;

    return new PttConnectionStatusBinding((ImageView) rootView, pttConnectionStatusImage);
  }
}
