/*
 * Binds the call_head_item layout: a FrameLayout root and two ImageView fields, one for each
 * looked-up id. The inflate overloads produce the root and pass it to bind, which finds both views
 * in order and throws naming the first id it cannot find.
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

public final class CallHeadItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView callHeadItemPhoto;

  @NonNull
  public final ImageView callHeadItemStatus;

  private CallHeadItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView callHeadItemPhoto,
      @NonNull ImageView callHeadItemStatus) {
    this.rootView = rootView;
    this.callHeadItemPhoto = callHeadItemPhoto;
    this.callHeadItemStatus = callHeadItemStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallHeadItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallHeadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params for the root; the attach, if asked for, happens in
    // addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.call_head_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallHeadItemBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in 'id' for the error message below.
    int id;
    missingId: {
      id = R.id.call_head_item_photo;
      ImageView callHeadItemPhoto = (ImageView) rootView.findViewById(id);
      if (callHeadItemPhoto == null) {
        break missingId;
      }

      // Reached only once the photo view was found; if the status view is absent, id still holds
      // call_head_item_status for the message.
      id = R.id.call_head_item_status;
      ImageView callHeadItemStatus = (ImageView) rootView.findViewById(id);
      if (callHeadItemStatus == null) {
        break missingId;
      }

      // The FrameLayout cast comes after both lookups, so a root of another type fails with
      // ClassCastException, not with the missing-view error.
      return new CallHeadItemBinding((FrameLayout) rootView, callHeadItemPhoto, callHeadItemStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
