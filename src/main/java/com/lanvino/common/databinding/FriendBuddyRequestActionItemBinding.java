/*
 * Binds a single action row made of a divider and a text view beneath a ConstraintLayout root.
 * Inflating always ends in bind, which resolves the two child IDs in order and throws with the
 * resource name of the first one missing. Every instance therefore holds both views.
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

public final class FriendBuddyRequestActionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View genbandBuddyRequestActionItemDivider;

  @NonNull
  public final TextView genbandBuddyRequestActionItemText;

  private FriendBuddyRequestActionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View genbandBuddyRequestActionItemDivider,
      @NonNull TextView genbandBuddyRequestActionItemText) {
    this.rootView = rootView;
    this.genbandBuddyRequestActionItemDivider = genbandBuddyRequestActionItemDivider;
    this.genbandBuddyRequestActionItemText = genbandBuddyRequestActionItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendBuddyRequestActionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendBuddyRequestActionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the optional parent only shapes the root's layout params.
    // Attachment happens next and only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.friend_buddy_request_action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendBuddyRequestActionItemBinding bind(@NonNull View rootView) {
    int id;
    // With two lookups, the reported ID is the divider's if it is absent and otherwise the text's.
    // The block is left normally only through the return.
    missingId: {
      id = R.id.genband_buddy_request_action_item_divider;
      View genbandBuddyRequestActionItemDivider = rootView.findViewById(id);
      if (genbandBuddyRequestActionItemDivider == null) {
        break missingId;
      }

      id = R.id.genband_buddy_request_action_item_text;
      TextView genbandBuddyRequestActionItemText = rootView.findViewById(id);
      if (genbandBuddyRequestActionItemText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of this row layout is any view type other than
      // ConstraintLayout.
      return new FriendBuddyRequestActionItemBinding((ConstraintLayout) rootView,
          genbandBuddyRequestActionItemDivider, genbandBuddyRequestActionItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
