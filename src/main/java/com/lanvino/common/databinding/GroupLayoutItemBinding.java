/*
 * Binds the group_layout_item layout: an arrow image, an initials text view and a name text view
 * under a ConstraintLayout root. inflate creates the view and passes it to bind. bind looks up the
 * three children in order: arrow, initials, then name. It builds the binding only if all three
 * exist; otherwise the first missing ID is named in a NullPointerException.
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

public final class GroupLayoutItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView groupItemArrow;

  @NonNull
  public final TextView groupItemInitials;

  @NonNull
  public final TextView groupItemName;

  private GroupLayoutItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView groupItemArrow, @NonNull TextView groupItemInitials,
      @NonNull TextView groupItemName) {
    this.rootView = rootView;
    this.groupItemArrow = groupItemArrow;
    this.groupItemInitials = groupItemInitials;
    this.groupItemName = groupItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupLayoutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; when asked, the root is attached afterwards
    // with addView.
    View root = inflater.inflate(R.layout.group_layout_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupLayoutItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id set to the missing view, so the
    // throw after the block can name it.
    missingId: {
      id = R.id.group_item_arrow;
      ImageView groupItemArrow = rootView.findViewById(id);
      if (groupItemArrow == null) {
        break missingId;
      }

      id = R.id.group_item_initials;
      TextView groupItemInitials = rootView.findViewById(id);
      if (groupItemInitials == null) {
        break missingId;
      }

      id = R.id.group_item_name;
      TextView groupItemName = rootView.findViewById(id);
      if (groupItemName == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other type throws
      // ClassCastException after all three children were found.
      return new GroupLayoutItemBinding((ConstraintLayout) rootView, groupItemArrow,
          groupItemInitials, groupItemName);
    }
    // Only reached through a break. For example, a layout without the arrow fails at the first
    // lookup with a message ending in id/group_item_arrow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
