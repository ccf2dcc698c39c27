/*
 * Wraps one entry of the contact_picker_item layout: a circular avatar, a name, and a presence
 * icon with its text. The inflate overloads create the entry unattached and hand it to bind. bind
 * looks up the four views in a fixed order and builds the holder only if none is absent; a missing
 * view produces a NullPointerException naming its resource.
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

public final class ContactPickerItemBinding implements ViewBinding {
  /**
   * Entry root. It is cast to ConstraintLayout in bind, so the layout's top element must match.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as CircleImageView, so the view with this id must be that class.
   */
  @NonNull
  public final CircleImageView contactPickerItemAvatar;

  @NonNull
  public final TextView contactPickerItemName;

  @NonNull
  public final ImageView contactPickerItemPresenceImage;

  @NonNull
  public final TextView contactPickerItemPresenceText;

  private ContactPickerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView contactPickerItemAvatar, @NonNull TextView contactPickerItemName,
      @NonNull ImageView contactPickerItemPresenceImage,
      @NonNull TextView contactPickerItemPresenceText) {
    this.rootView = rootView;
    this.contactPickerItemAvatar = contactPickerItemAvatar;
    this.contactPickerItemName = contactPickerItemName;
    this.contactPickerItemPresenceImage = contactPickerItemPresenceImage;
    this.contactPickerItemPresenceText = contactPickerItemPresenceText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the entry starts detached without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. parent only provides layout params, and attaching is handled
    // separately.
    View root = inflater.inflate(R.layout.contact_picker_item, parent, false);
    if (attachToParent) {
      // Callers asking to attach must supply a parent, or this call fails on null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactPickerItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    missingId: {
      // Lookup order is avatar, name, presence image, presence text. The earliest missing one in
      // this order is reported.
      id = R.id.contact_picker_item_avatar;
      CircleImageView contactPickerItemAvatar = rootView.findViewById(id);
      if (contactPickerItemAvatar == null) {
        break missingId;
      }

      id = R.id.contact_picker_item_name;
      TextView contactPickerItemName = rootView.findViewById(id);
      if (contactPickerItemName == null) {
        break missingId;
      }

      id = R.id.contact_picker_item_presence_image;
      ImageView contactPickerItemPresenceImage = rootView.findViewById(id);
      if (contactPickerItemPresenceImage == null) {
        break missingId;
      }

      id = R.id.contact_picker_item_presence_text;
      TextView contactPickerItemPresenceText = rootView.findViewById(id);
      if (contactPickerItemPresenceText == null) {
        break missingId;
      }

      // All four found. The root cast throws ClassCastException if the layout root is not a
      // ConstraintLayout.
      return new ContactPickerItemBinding((ConstraintLayout) rootView, contactPickerItemAvatar,
          contactPickerItemName, contactPickerItemPresenceImage, contactPickerItemPresenceText);
    }
    // id holds the lookup that returned null. It is resolved to a name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
