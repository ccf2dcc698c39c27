/*
 * Wraps the inflated conversation_list_chat_room_item layout and keeps direct references to its
 * five TextViews, so callers can fill a chat-room row without repeated lookups. Instances come
 * only from bind. bind works either on an existing view or through inflate, which inflates the
 * layout and then binds it. The private constructor only stores what bind found, and bind fails
 * fast with a NullPointerException naming the first absent id, so a returned binding never holds a
 * null field.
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

public final class ConversationListChatRoomItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView convListItemInitials;

  @NonNull
  public final TextView convListItemMentioned;

  @NonNull
  public final TextView convListItemUnreadMessages;

  @NonNull
  public final TextView listItemDescription;

  @NonNull
  public final TextView listItemTitle;

  private ConversationListChatRoomItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView convListItemInitials, @NonNull TextView convListItemMentioned,
      @NonNull TextView convListItemUnreadMessages, @NonNull TextView listItemDescription,
      @NonNull TextView listItemTitle) {
    this.rootView = rootView;
    this.convListItemInitials = convListItemInitials;
    this.convListItemMentioned = convListItemMentioned;
    this.convListItemUnreadMessages = convListItemUnreadMessages;
    this.listItemDescription = listItemDescription;
    this.listItemTitle = listItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationListChatRoomItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationListChatRoomItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always false for attaching, so the root's layout attributes are resolved
    // against parent while attaching stays under this method's control. attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.conversation_list_chat_room_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationListChatRoomItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break leaves this block with id still holding the failed lookup's id. For example, if
    // the third lookup returns null, id is conv_list_item_unread_messages and that name goes into
    // the exception.
    missingId: {
      id = R.id.conv_list_item_initials;
      TextView convListItemInitials = rootView.findViewById(id);
      if (convListItemInitials == null) {
        break missingId;
      }

      id = R.id.conv_list_item_mentioned;
      TextView convListItemMentioned = rootView.findViewById(id);
      if (convListItemMentioned == null) {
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

      id = R.id.list_item_title;
      TextView listItemTitle = rootView.findViewById(id);
      if (listItemTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root throws
      // ClassCastException here.
      return new ConversationListChatRoomItemBinding((ConstraintLayout) rootView,
          convListItemInitials, convListItemMentioned, convListItemUnreadMessages,
          listItemDescription, listItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
