/*
 * Binds the dialog_list_item layout, whose root is a single TextView, so the binding holds only
 * that root and bind performs no id lookups.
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

public final class DialogListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private DialogListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The result wraps the inflated TextView root, not parent, even when it was attached.
    return bind(root);
  }

  @NonNull
  public static DialogListItemBinding bind(@NonNull View rootView) {
    // The only null guard here; without it, casting null would succeed and store a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a TextView, or this cast throws ClassCastException.
    return new DialogListItemBinding((TextView) rootView);
  }
}
