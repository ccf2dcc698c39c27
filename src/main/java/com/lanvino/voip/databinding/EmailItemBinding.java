/*
 * Binds the email_item layout, whose root is a single TextView, so rootView and emailItemText
 * always hold the same object.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class EmailItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView emailItemText;

  private EmailItemBinding(@NonNull TextView rootView, @NonNull TextView emailItemText) {
    this.rootView = rootView;
    this.emailItemText = emailItemText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout parameters only; attaching happens below, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.email_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailItemBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path; a null root is the only case rejected
    // here, and the message is just rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView emailItemText = (TextView) rootView;

    return new EmailItemBinding((TextView) rootView, emailItemText);
  }
}
