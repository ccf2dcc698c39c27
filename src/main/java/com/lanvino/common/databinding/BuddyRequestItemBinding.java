/*
 * Holds the avatar, the name label and a FrameLayout container of one buddy request entry, all
 * under a ConstraintLayout root. The container is bound as a plain FrameLayout, so anything
 * callers put inside it is outside this holder. Both inflate overloads end in bind, which returns
 * a holder only when all three ids resolve.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class BuddyRequestItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView buddyRequestItemAvatar;

  /**
   * Exposed as the FrameLayout itself, so callers can add or replace its children; this class
   * never touches its contents.
   */
  @NonNull
  public final FrameLayout buddyRequestItemContainer;

  @NonNull
  public final TextView buddyRequestItemName;

  private BuddyRequestItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView buddyRequestItemAvatar,
      @NonNull FrameLayout buddyRequestItemContainer, @NonNull TextView buddyRequestItemName) {
    this.rootView = rootView;
    this.buddyRequestItemAvatar = buddyRequestItemAvatar;
    this.buddyRequestItemContainer = buddyRequestItemContainer;
    this.buddyRequestItemName = buddyRequestItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuddyRequestItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuddyRequestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Both paths inflate the same layout. The parent only shapes the layout params, and attachment
    // is done by hand below.
    View root = inflater.inflate(R.layout.buddy_request_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuddyRequestItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buddy_request_item_avatar;
      CircleImageView buddyRequestItemAvatar = rootView.findViewById(id);
      if (buddyRequestItemAvatar == null) {
        break missingId;
      }

      id = R.id.buddy_request_item_container;
      FrameLayout buddyRequestItemContainer = rootView.findViewById(id);
      if (buddyRequestItemContainer == null) {
        break missingId;
      }

      id = R.id.buddy_request_item_name;
      TextView buddyRequestItemName = rootView.findViewById(id);
      if (buddyRequestItemName == null) {
        break missingId;
      }

      return new BuddyRequestItemBinding((ConstraintLayout) rootView, buddyRequestItemAvatar,
          buddyRequestItemContainer, buddyRequestItemName);
    }
    // Reached only by a break from the block above. The exception names the resource, for example
    // the full name of buddy_request_item_name, instead of its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
