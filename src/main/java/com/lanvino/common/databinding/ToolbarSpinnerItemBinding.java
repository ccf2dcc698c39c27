/*
 * Binds toolbar_spinner_item, a layout that is a single TextView with no looked-up children. The
 * root and the one public field therefore refer to the same view. bind only checks for a null
 * argument and casts.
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

public final class ToolbarSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView toolbarSpinnerItem;

  private ToolbarSpinnerItemBinding(@NonNull TextView rootView,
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
  public static ToolbarSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toolbar_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSpinnerItemBinding bind(@NonNull View rootView) {
    // An explicit guard is needed because no findViewById call runs here to fail first. Casting
    // null succeeds in Java, so without this check the binding would silently hold null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any view other than a TextView.
    TextView toolbarSpinnerItem = (TextView) rootView;
    return new ToolbarSpinnerItemBinding((TextView) rootView, toolbarSpinnerItem);
  }
}
