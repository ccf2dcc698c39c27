/*
 * Binds a row layout with an avatar image, a name and a two-part presence display made of an icon
 * and a text, all inside a ConstraintLayout root. The inflate overloads create the view detached,
 * optionally add it to a parent and then call bind. bind looks up all four children by ID before
 * creating the instance, or otherwise throws NullPointerException with the first missing ID.
 * Fields are final and set once in the private constructor, so an instance never points at
 * different views later.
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

public final class FriendPickerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as CircleImageView, so the view at this ID must be that class or a subclass, or the
   * lookup's cast fails.
   */
  @NonNull
  public final CircleImageView friendPickerItemAvatar;

  @NonNull
  public final TextView friendPickerItemName;

  @NonNull
  public final ImageView friendPickerItemPresenceIcon;

  @NonNull
  public final TextView friendPickerItemPresenceText;

  private FriendPickerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView friendPickerItemAvatar, @NonNull TextView friendPickerItemName,
      @NonNull ImageView friendPickerItemPresenceIcon,
      @NonNull TextView friendPickerItemPresenceText) {
    this.rootView = rootView;
    this.friendPickerItemAvatar = friendPickerItemAvatar;
    this.friendPickerItemName = friendPickerItemName;
    this.friendPickerItemPresenceIcon = friendPickerItemPresenceIcon;
    this.friendPickerItemPresenceText = friendPickerItemPresenceText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root keeps no layout params from its XML attributes until something
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.friend_picker_item, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, which makes a non-null parent a precondition.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendPickerItemBinding bind(@NonNull View rootView) {
    int id;
    // Order matters only for error reporting: if both the presence icon and the presence text are
    // missing, the message names the icon because it is checked first.
    missingId: {
      id = R.id.friend_picker_item_avatar;
      CircleImageView friendPickerItemAvatar = rootView.findViewById(id);
      if (friendPickerItemAvatar == null) {
        break missingId;
      }

      id = R.id.friend_picker_item_name;
      TextView friendPickerItemName = rootView.findViewById(id);
      if (friendPickerItemName == null) {
        break missingId;
      }

      id = R.id.friend_picker_item_presence_icon;
      ImageView friendPickerItemPresenceIcon = rootView.findViewById(id);
      if (friendPickerItemPresenceIcon == null) {
        break missingId;
      }

      id = R.id.friend_picker_item_presence_text;
      TextView friendPickerItemPresenceText = rootView.findViewById(id);
      if (friendPickerItemPresenceText == null) {
        break missingId;
      }

      return new FriendPickerItemBinding((ConstraintLayout) rootView, friendPickerItemAvatar,
          friendPickerItemName, friendPickerItemPresenceIcon, friendPickerItemPresenceText);
    }
    // Reached only through a break; id still holds the failed lookup, which getResourceName turns
    // into the full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
