/*
 * Binds the login_spinner_item_dropdown layout, which is a single TextView root. bind skips ID
 * lookups and stores that one view twice, as the root and as toolbarSpinnerItemDropdown.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class LoginSpinnerItemDropdownBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the same TextView that getRoot returns, so a change made through either field
   * affects one view.
   */
  @NonNull
  public final TextView toolbarSpinnerItemDropdown;

  private LoginSpinnerItemDropdownBinding(@NonNull TextView rootView,
      @NonNull TextView toolbarSpinnerItemDropdown) {
    this.rootView = rootView;
    this.toolbarSpinnerItemDropdown = toolbarSpinnerItemDropdown;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginSpinnerItemDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSpinnerItemDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.login_spinner_item_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginSpinnerItemDropdownBinding bind(@NonNull View rootView) {
    // The explicit check makes a null root fail with a NullPointerException whose message is
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the layout root is not a TextView.
    TextView toolbarSpinnerItemDropdown = (TextView) rootView;

    return new LoginSpinnerItemDropdownBinding((TextView) rootView, toolbarSpinnerItemDropdown);
  }
}
