/*
 * Binds the login_spinner_item layout, whose root is a single TextView. bind does no ID lookups
 * and exposes that same view both as the root and as toolbarSpinnerItem.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class LoginSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object as rootView, because the layout has no children to look up.
   */
  @NonNull
  public final TextView toolbarSpinnerItem;

  private LoginSpinnerItemBinding(@NonNull TextView rootView,
      @NonNull TextView toolbarSpinnerItem) {
    this.rootView = rootView;
    this.toolbarSpinnerItem = toolbarSpinnerItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.login_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginSpinnerItemBinding bind(@NonNull View rootView) {
    // Gives a null root a NullPointerException with the message rootView. The only other failure
    // is the cast below, when the root is not a TextView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // One cast result serves as both constructor arguments.
    TextView toolbarSpinnerItem = (TextView) rootView;

    return new LoginSpinnerItemBinding((TextView) rootView, toolbarSpinnerItem);
  }
}
