/*
 * Binds one quick response row: a ConstraintLayout root holding a divider view and a text view,
 * both required. The three-argument inflate with attachToParent false sizes the row from a
 * container without attaching it. bind throws naming the first absent id.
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

public final class QuickResponseItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any view class with this id in the layout satisfies the lookup.
   */
  @NonNull
  public final View quickResponseItemDivider;

  @NonNull
  public final TextView quickResponseItemText;

  private QuickResponseItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View quickResponseItemDivider, @NonNull TextView quickResponseItemText) {
    this.rootView = rootView;
    this.quickResponseItemDivider = quickResponseItemDivider;
    this.quickResponseItemText = quickResponseItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickResponseItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickResponseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the row that container's layout params while returning
    // the row itself. Attaching then needs a non-null parent.
    View root = inflater.inflate(R.layout.quick_response_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickResponseItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      // The divider is checked before the text, so a layout missing both reports
      // quick_response_item_divider.
      id = R.id.quick_response_item_divider;
      View quickResponseItemDivider = rootView.findViewById(id);
      if (quickResponseItemDivider == null) {
        break missingId;
      }

      id = R.id.quick_response_item_text;
      TextView quickResponseItemText = rootView.findViewById(id);
      if (quickResponseItemText == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root that is not a ConstraintLayout.
      return new QuickResponseItemBinding((ConstraintLayout) rootView, quickResponseItemDivider,
          quickResponseItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
