/*
 * Wraps the avatar_name_list_item layout: a title, a description, a date, an unread count, an
 * end-margin view and a nested avatar block. The nested block is not kept as a plain view but is
 * handed to AvatarAndPresenceIconBinding.bind. Through avatarContainer, this holder therefore
 * exposes that binding's avatar, presence and bottom icons. Inflation always goes through bind,
 * which walks the ids in a fixed order and throws on the first one it cannot find.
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

public final class AvatarNameListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested holder built on the avatar_container view itself, so its getRoot returns the same view
   * that the outer lookup found.
   */
  @NonNull
  public final AvatarAndPresenceIconBinding avatarContainer;

  @NonNull
  public final TextView convListItemDate;

  @NonNull
  public final TextView convListItemUnreadMessages;

  @NonNull
  public final TextView listItemDescription;

  @NonNull
  public final View listItemEndMargin;

  @NonNull
  public final TextView listItemTitle;

  private AvatarNameListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarAndPresenceIconBinding avatarContainer, @NonNull TextView convListItemDate,
      @NonNull TextView convListItemUnreadMessages, @NonNull TextView listItemDescription,
      @NonNull View listItemEndMargin, @NonNull TextView listItemTitle) {
    this.rootView = rootView;
    this.avatarContainer = avatarContainer;
    this.convListItemDate = convListItemDate;
    this.convListItemUnreadMessages = convListItemUnreadMessages;
    this.listItemDescription = listItemDescription;
    this.listItemEndMargin = listItemEndMargin;
    this.listItemTitle = listItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvatarNameListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvatarNameListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching is done separately below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.avatar_name_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvatarNameListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.avatar_container;
      View avatarContainer = rootView.findViewById(id);
      if (avatarContainer == null) {
        break missingId;
      }
      // Binding the nested block at once means a missing inner id, such as presence_icon, throws
      // from the inner bind before any outer id below is checked. It also requires the container
      // view to be a ConstraintLayout.
      AvatarAndPresenceIconBinding binding_avatarContainer = AvatarAndPresenceIconBinding.bind(avatarContainer);

      id = R.id.conv_list_item_date;
      TextView convListItemDate = rootView.findViewById(id);
      if (convListItemDate == null) {
        break missingId;
      }

      id = R.id.conv_list_item_unread_messages;
      TextView convListItemUnreadMessages = rootView.findViewById(id);
      if (convListItemUnreadMessages == null) {
        break missingId;
      }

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

      // Reached only after all six lookups succeed; on the first null, control skips to the report
      // below with id naming that view.
      return new AvatarNameListItemBinding((ConstraintLayout) rootView, binding_avatarContainer,
          convListItemDate, convListItemUnreadMessages, listItemDescription, listItemEndMargin,
          listItemTitle);
    }
    // getResourceName turns the integer id into its full resource name, so the message points at
    // the layout entry rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
