/*
 * Binds the select overlay layout, which consists of a single view serving as both root and
 * overlay. Bind performs no child lookup. It only rejects null and stores the same view in both
 * fields, and inflate delegates to it after building the view.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ImMessageSelectOverlayBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final View imItemSelectOverlay;

  private ImMessageSelectOverlayBinding(@NonNull View rootView,
      @NonNull View imItemSelectOverlay) {
    this.rootView = rootView;
    this.imItemSelectOverlay = imItemSelectOverlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ImMessageSelectOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImMessageSelectOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the overlay itself because attachToRoot is false. Any parent given only
    // supplies its layout parameters.
    View root = inflater.inflate(R.layout.im_message_select_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImMessageSelectOverlayBinding bind(@NonNull View rootView) {
    // Explicit null check, since bind has no lookup that would catch a null view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // One view fills both the root and overlay fields.
    return new ImMessageSelectOverlayBinding(rootView, rootView);
  }
}
