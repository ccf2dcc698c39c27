/*
 * Binds one quick start row: a ConstraintLayout root with a divider, an icon and a text view, all
 * required. Both inflate overloads feed bind, which checks the three ids in order and throws
 * naming the first one absent. A returned instance therefore holds three non-null child
 * references.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class QuickStartItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so the lookup places no constraint on the divider's class.
   */
  @NonNull
  public final View quickStartItemDivider;

  /**
   * Must be an ImageView or a subclass; the assignment relies on the generic findViewById type, so
   * another class here fails with ClassCastException.
   */
  @NonNull
  public final ImageView quickStartItemIcon;

  @NonNull
  public final TextView quickStartItemText;

  private QuickStartItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View quickStartItemDivider, @NonNull ImageView quickStartItemIcon,
      @NonNull TextView quickStartItemText) {
    this.rootView = rootView;
    this.quickStartItemDivider = quickStartItemDivider;
    this.quickStartItemIcon = quickStartItemIcon;
    this.quickStartItemText = quickStartItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickStartItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickStartItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; attaching happens below and requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.quick_start_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickStartItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      // The checks run divider, icon, text. With the icon and text both missing, the message names
      // quick_start_item_icon.
      id = R.id.quick_start_item_divider;
      View quickStartItemDivider = rootView.findViewById(id);
      if (quickStartItemDivider == null) {
        break missingId;
      }

      id = R.id.quick_start_item_icon;
      ImageView quickStartItemIcon = rootView.findViewById(id);
      if (quickStartItemIcon == null) {
        break missingId;
      }

      id = R.id.quick_start_item_text;
      TextView quickStartItemText = rootView.findViewById(id);
      if (quickStartItemText == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the cast requires a ConstraintLayout root.
      return new QuickStartItemBinding((ConstraintLayout) rootView, quickStartItemDivider,
          quickStartItemIcon, quickStartItemText);
    }
    // The resource name of the missing id is resolved from the root's own Resources and appended
    // to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
