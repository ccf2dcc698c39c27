/*
 * Binds the mark overlay layout, whose root view is itself the overlay. No child lookup takes
 * place: bind only checks for null and stores the same view twice. Inflate creates the view and
 * delegates to bind.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ImMessageMarkOverlayBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Same object as rootView, since bind passes one view for both.
   */
  @NonNull
  public final View imItemMarkOverlay;

  private ImMessageMarkOverlayBinding(@NonNull View rootView, @NonNull View imItemMarkOverlay) {
    this.rootView = rootView;
    this.imItemMarkOverlay = imItemMarkOverlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ImMessageMarkOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImMessageMarkOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflater returns the overlay view itself, not the parent.
    View root = inflater.inflate(R.layout.im_message_mark_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImMessageMarkOverlayBinding bind(@NonNull View rootView) {
    // Rejects a null view explicitly, because no lookup would otherwise fail before it is stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the overlay, so it fills both fields.
    return new ImMessageMarkOverlayBinding(rootView, rootView);
  }
}
