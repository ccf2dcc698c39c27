/*
 * Binds an action row made of a divider view, an icon and a text label under a ConstraintLayout
 * root. Each inflate path produces a root and hands it to bind. bind's three lookups must all
 * succeed before the private constructor runs, and the first failure is reported by its resource
 * name.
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

public final class BuddyRequestActionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View buddyRequestActionItemDivider;

  @NonNull
  public final ImageView buddyRequestActionItemIcon;

  @NonNull
  public final TextView buddyRequestActionItemText;

  private BuddyRequestActionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View buddyRequestActionItemDivider, @NonNull ImageView buddyRequestActionItemIcon,
      @NonNull TextView buddyRequestActionItemText) {
    this.rootView = rootView;
    this.buddyRequestActionItemDivider = buddyRequestActionItemDivider;
    this.buddyRequestActionItemIcon = buddyRequestActionItemIcon;
    this.buddyRequestActionItemText = buddyRequestActionItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuddyRequestActionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuddyRequestActionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created unattached even when attachToParent is true, so bind always sees a
    // standalone root. Adding it to the parent is a separate step that needs a non-null parent.
    View root = inflater.inflate(R.layout.buddy_request_action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuddyRequestActionItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // id is reassigned before each lookup, so after a break it holds exactly the id whose view was
    // null; for example, buddy_request_action_item_icon if only the icon is absent.
    missingId: {
      id = R.id.buddy_request_action_item_divider;
      View buddyRequestActionItemDivider = rootView.findViewById(id);
      if (buddyRequestActionItemDivider == null) {
        break missingId;
      }

      id = R.id.buddy_request_action_item_icon;
      ImageView buddyRequestActionItemIcon = rootView.findViewById(id);
      if (buddyRequestActionItemIcon == null) {
        break missingId;
      }

      id = R.id.buddy_request_action_item_text;
      TextView buddyRequestActionItemText = rootView.findViewById(id);
      if (buddyRequestActionItemText == null) {
        break missingId;
      }

      return new BuddyRequestActionItemBinding((ConstraintLayout) rootView,
          buddyRequestActionItemDivider, buddyRequestActionItemIcon, buddyRequestActionItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
