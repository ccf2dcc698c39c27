/*
 * Binds toolbar_spinner_item_dropdown, whose whole tree is one TextView, so the binding stores
 * that single view both as its root and as its public field. inflate builds it unattached and
 * optionally attaches it. bind rejects null and casts, without searching for children.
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

public final class ToolbarSpinnerItemDropdownBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView toolbarSpinnerItemDropdown;

  private ToolbarSpinnerItemDropdownBinding(@NonNull TextView rootView,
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
  public static ToolbarSpinnerItemDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSpinnerItemDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toolbar_spinner_item_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSpinnerItemDropdownBinding bind(@NonNull View rootView) {
    // Needed because the method makes no view lookup that would throw on null. A null argument
    // would otherwise survive both casts and leave the binding holding null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type fails here with ClassCastException. Nothing is constructed in that
    // case.
    TextView toolbarSpinnerItemDropdown = (TextView) rootView;
    return new ToolbarSpinnerItemDropdownBinding((TextView) rootView, toolbarSpinnerItemDropdown);
  }
}
