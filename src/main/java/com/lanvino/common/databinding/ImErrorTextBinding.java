/*
 * Binds the im_error_text layout, whose root is a single TextView. bind does no ID lookup: it
 * checks for null and casts the root, so imItemErrorText and getRoot return the same view.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ImErrorTextBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView imItemErrorText;

  private ImErrorTextBinding(@NonNull TextView rootView, @NonNull TextView imItemErrorText) {
    this.rootView = rootView;
    this.imItemErrorText = imItemErrorText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ImErrorTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImErrorTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching, when requested, is a separate
    // addView.
    View root = inflater.inflate(R.layout.im_error_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImErrorTextBinding bind(@NonNull View rootView) {
    // An explicit check, so a null root fails with a NullPointerException whose message is
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The error text is the root itself, not a child; a root that is not a TextView throws
    // ClassCastException here.
    TextView imItemErrorText = (TextView) rootView;

    return new ImErrorTextBinding((TextView) rootView, imItemErrorText);
  }
}
