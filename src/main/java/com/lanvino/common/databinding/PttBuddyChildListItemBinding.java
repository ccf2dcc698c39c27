/*
 * Binds the ptt_buddy_child_list_item layout under a ConstraintLayout root: two texts, a plain
 * View, a call icon and an included avatar block that gets its own AvatarAndPresenceIconBinding.
 * bind finds the avatar container first and hands it to the nested binding's bind before resolving
 * the other four children. The result exposes the nested binding, not the raw container view, so
 * callers reach the avatar's children through it.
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

public final class PttBuddyChildListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding built from the avatar_container view, not the view itself.
   */
  @NonNull
  public final AvatarAndPresenceIconBinding avatarContainer;

  @NonNull
  public final TextView listItemDescription;

  /**
   * Kept as a plain View, so callers get no widget-specific methods for it.
   */
  @NonNull
  public final View listItemEndMargin;

  @NonNull
  public final TextView listItemTitle;

  @NonNull
  public final ImageView pttCallIcon;

  private PttBuddyChildListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarAndPresenceIconBinding avatarContainer,
      @NonNull TextView listItemDescription, @NonNull View listItemEndMargin,
      @NonNull TextView listItemTitle, @NonNull ImageView pttCallIcon) {
    this.rootView = rootView;
    this.avatarContainer = avatarContainer;
    this.listItemDescription = listItemDescription;
    this.listItemEndMargin = listItemEndMargin;
    this.listItemTitle = listItemTitle;
    this.pttCallIcon = pttCallIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttBuddyChildListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttBuddyChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ptt_buddy_child_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttBuddyChildListItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // id tracks the lookup in progress, so the first null found leaves it naming that view.
    missingId: {
      id = R.id.avatar_container;
      View avatarContainer = rootView.findViewById(id);
      if (avatarContainer == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups. If it throws, the exception leaves this
      // method directly rather than through the missing-view message below.
      AvatarAndPresenceIconBinding binding_avatarContainer = AvatarAndPresenceIconBinding.bind(avatarContainer);

      id = R.id.list_item_description;
      TextView listItemDescription = rootView.findViewById(id);
      if (listItemDescription == null) {
        break missingId;
      }

      id = R.id.list_item_end_margin;
      View listItemEndMargin = rootView.findViewById(id);
      if (listItemEndMargin == null) {
        break missingId;
      }

      id = R.id.list_item_title;
      TextView listItemTitle = rootView.findViewById(id);
      if (listItemTitle == null) {
        break missingId;
      }

      id = R.id.ptt_call_icon;
      ImageView pttCallIcon = rootView.findViewById(id);
      if (pttCallIcon == null) {
        break missingId;
      }

      // All four lookups after the avatar must succeed before the ConstraintLayout cast, and a
      // root of another type fails here with ClassCastException.
      return new PttBuddyChildListItemBinding((ConstraintLayout) rootView,
          binding_avatarContainer, listItemDescription, listItemEndMargin, listItemTitle,
          pttCallIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
