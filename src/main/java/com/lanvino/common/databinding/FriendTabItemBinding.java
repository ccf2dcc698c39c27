/*
 * Binds the friend_tab_item layout and holds typed references to its avatar, name, presence icon
 * and presence text views, all under a ConstraintLayout root. You can call one of the inflate
 * methods, which creates the view and then calls bind, or you can pass an already inflated view to
 * bind directly. bind looks up each child by ID in a fixed order and builds the binding only when
 * all four are found. The first missing ID ends the lookup and is reported by resource name in a
 * NullPointerException.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class FriendTabItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView friendTabItemAvatar;

  @NonNull
  public final TextView friendTabItemName;

  @NonNull
  public final ImageView friendTabItemPresenceIcon;

  @NonNull
  public final TextView friendTabItemPresenceText;

  private FriendTabItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView friendTabItemAvatar, @NonNull TextView friendTabItemName,
      @NonNull ImageView friendTabItemPresenceIcon, @NonNull TextView friendTabItemPresenceText) {
    this.rootView = rootView;
    this.friendTabItemAvatar = friendTabItemAvatar;
    this.friendTabItemName = friendTabItemName;
    this.friendTabItemPresenceIcon = friendTabItemPresenceIcon;
    this.friendTabItemPresenceText = friendTabItemPresenceText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the returned root has no parent and the caller must
    // add it to a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the inflater use the parent only for layout
    // parameters; when asked, the view is added with addView afterwards, so it is attached at most
    // once.
    View root = inflater.inflate(R.layout.friend_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendTabItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id still naming the missing view. A
    // successful pass returns from inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.friend_tab_item_avatar;
      CircleImageView friendTabItemAvatar = rootView.findViewById(id);
      if (friendTabItemAvatar == null) {
        break missingId;
      }

      id = R.id.friend_tab_item_name;
      TextView friendTabItemName = rootView.findViewById(id);
      if (friendTabItemName == null) {
        break missingId;
      }

      id = R.id.friend_tab_item_presence_icon;
      ImageView friendTabItemPresenceIcon = rootView.findViewById(id);
      if (friendTabItemPresenceIcon == null) {
        break missingId;
      }

      id = R.id.friend_tab_item_presence_text;
      TextView friendTabItemPresenceText = rootView.findViewById(id);
      if (friendTabItemPresenceText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after all four children were found.
      return new FriendTabItemBinding((ConstraintLayout) rootView, friendTabItemAvatar,
          friendTabItemName, friendTabItemPresenceIcon, friendTabItemPresenceText);
    }
    // getResourceName turns the numeric ID into its package:type/name form. For example, a missing
    // name view produces a message ending in id/friend_tab_item_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
