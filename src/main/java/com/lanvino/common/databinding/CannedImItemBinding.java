/*
 * Binds the canned_im_item layout: a ConstraintLayout root, a divider kept as a plain View, and a
 * TextView. inflate inflates the layout, optionally attaches it, and passes the root to bind,
 * which finds both views in order and throws naming the first missing id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class CannedImItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View cannedImItemDivider;

  @NonNull
  public final TextView cannedImItemText;

  private CannedImItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View cannedImItemDivider, @NonNull TextView cannedImItemText) {
    this.rootView = rootView;
    this.cannedImItemDivider = cannedImItemDivider;
    this.cannedImItemText = cannedImItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CannedImItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CannedImItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params for parent; parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.canned_im_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CannedImItemBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in 'id' for the error message below.
    int id;
    missingId: {
      id = R.id.canned_im_item_divider;
      // No cast here, so a view of any class with this id fills the divider field; only its
      // absence fails.
      View cannedImItemDivider = rootView.findViewById(id);
      if (cannedImItemDivider == null) {
        break missingId;
      }

      id = R.id.canned_im_item_text;
      TextView cannedImItemText = (TextView) rootView.findViewById(id);
      if (cannedImItemText == null) {
        break missingId;
      }

      // The ConstraintLayout cast on the root runs only after both lookups have passed.
      return new CannedImItemBinding((ConstraintLayout) rootView, cannedImItemDivider,
          cannedImItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
