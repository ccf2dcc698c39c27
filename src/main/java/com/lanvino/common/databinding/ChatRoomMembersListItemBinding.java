/*
 * Binds the chat_room_members_list_item layout: a LinearLayout root, a nested binding built from
 * an included avatar view, four MaterialButton fields, an arrow image, two ConstraintLayout
 * containers and two text views. The root appears twice, as the private root behind getRoot and as
 * the public chatRoomMembersItem field. The inflate overloads inflate the layout, optionally
 * attach it, and pass the root to bind, which resolves each view in a fixed order and throws
 * naming the first missing id. The nested binding is built by its own class's bind before the
 * remaining lookups run.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.google.android.material.button.MaterialButton;

public final class ChatRoomMembersListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds another binding object, not a view, built from the view with id avatar_container.
   */
  @NonNull
  public final AvatarAndPresenceIconBinding avatarContainer;

  /**
   * Same object as the root view; bind assigns rootView to it without any lookup.
   */
  @NonNull
  public final LinearLayout chatRoomMembersItem;

  @NonNull
  public final MaterialButton chatRoomMembersItemActionCall;

  @NonNull
  public final MaterialButton chatRoomMembersItemActionMessage;

  @NonNull
  public final MaterialButton chatRoomMembersItemActionRemove;

  @NonNull
  public final MaterialButton chatRoomMembersItemActionResendInvitation;

  @NonNull
  public final ImageView chatRoomMembersItemArrow;

  @NonNull
  public final ConstraintLayout chatRoomMembersItemBuddyContainer;

  @NonNull
  public final TextView chatRoomMembersItemInitials;

  @NonNull
  public final ConstraintLayout chatRoomMembersItemMoreContainer;

  @NonNull
  public final TextView listItemTitle;

  /**
   * Private, so instances come only from bind after every lookup has passed; the constructor
   * stores its arguments without checking them.
   */
  private ChatRoomMembersListItemBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarAndPresenceIconBinding avatarContainer,
      @NonNull LinearLayout chatRoomMembersItem,
      @NonNull MaterialButton chatRoomMembersItemActionCall,
      @NonNull MaterialButton chatRoomMembersItemActionMessage,
      @NonNull MaterialButton chatRoomMembersItemActionRemove,
      @NonNull MaterialButton chatRoomMembersItemActionResendInvitation,
      @NonNull ImageView chatRoomMembersItemArrow,
      @NonNull ConstraintLayout chatRoomMembersItemBuddyContainer,
      @NonNull TextView chatRoomMembersItemInitials,
      @NonNull ConstraintLayout chatRoomMembersItemMoreContainer, @NonNull TextView listItemTitle) {
    this.rootView = rootView;
    this.avatarContainer = avatarContainer;
    this.chatRoomMembersItem = chatRoomMembersItem;
    this.chatRoomMembersItemActionCall = chatRoomMembersItemActionCall;
    this.chatRoomMembersItemActionMessage = chatRoomMembersItemActionMessage;
    this.chatRoomMembersItemActionRemove = chatRoomMembersItemActionRemove;
    this.chatRoomMembersItemActionResendInvitation = chatRoomMembersItemActionResendInvitation;
    this.chatRoomMembersItemArrow = chatRoomMembersItemArrow;
    this.chatRoomMembersItemBuddyContainer = chatRoomMembersItemBuddyContainer;
    this.chatRoomMembersItemInitials = chatRoomMembersItemInitials;
    this.chatRoomMembersItemMoreContainer = chatRoomMembersItemMoreContainer;
    this.listItemTitle = listItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRoomMembersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRoomMembersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false the root gets layout params for parent without being added to it;
    // addView below attaches it and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.chat_room_members_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding whose view fields are all non-null; rootView must be a LinearLayout, since
   * it is cast both for chatRoomMembersItem and for the root field.
   */
  @NonNull
  public static ChatRoomMembersListItemBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in 'id' for the error message below.
    int id;
    missingId: {
      id = R.id.avatar_container;
      // Kept as a plain View and handed to the nested binding's bind; only its absence is checked
      // here, so anything that goes wrong inside that bind comes from that class, not from the
      // message below.
      View avatarContainer = rootView.findViewById(id);
      if (avatarContainer == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so if this bind throws,
      // chat_room_members_item_action_call and every later id are never searched.
      AvatarAndPresenceIconBinding binding_avatarContainer = AvatarAndPresenceIconBinding.bind(avatarContainer);

      // The cast happens here, before the button lookups, so a root of the wrong type throws
      // ClassCastException at this line.
      LinearLayout chatRoomMembersItem = (LinearLayout) rootView;

      id = R.id.chat_room_members_item_action_call;
      // A view with this id that is not a MaterialButton throws ClassCastException at the cast
      // instead of reaching the null check.
      MaterialButton chatRoomMembersItemActionCall = (MaterialButton) rootView.findViewById(id);
      if (chatRoomMembersItemActionCall == null) {
        break missingId;
      }

      id = R.id.chat_room_members_item_action_message;
      MaterialButton chatRoomMembersItemActionMessage = (MaterialButton) rootView.findViewById(id);
      if (chatRoomMembersItemActionMessage == null) {
        break missingId;
      }

      id = R.id.chat_room_members_item_action_remove;
      MaterialButton chatRoomMembersItemActionRemove = (MaterialButton) rootView.findViewById(id);
      if (chatRoomMembersItemActionRemove == null) {
        break missingId;
      }

      id = R.id.chat_room_members_item_action_resend_invitation;
      MaterialButton chatRoomMembersItemActionResendInvitation = (MaterialButton) rootView.findViewById(id);
      if (chatRoomMembersItemActionResendInvitation == null) {
        break missingId;
      }

      id = R.id.chat_room_members_item_arrow;
      ImageView chatRoomMembersItemArrow = (ImageView) rootView.findViewById(id);
      if (chatRoomMembersItemArrow == null) {
        break missingId;
      }

      id = R.id.chat_room_members_item_buddy_container;
      ConstraintLayout chatRoomMembersItemBuddyContainer = (ConstraintLayout) rootView.findViewById(id);
      if (chatRoomMembersItemBuddyContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_members_item_initials;
      TextView chatRoomMembersItemInitials = (TextView) rootView.findViewById(id);
      if (chatRoomMembersItemInitials == null) {
        break missingId;
      }

      id = R.id.chat_room_members_item_more_container;
      ConstraintLayout chatRoomMembersItemMoreContainer = (ConstraintLayout) rootView.findViewById(id);
      if (chatRoomMembersItemMoreContainer == null) {
        break missingId;
      }

      id = R.id.list_item_title;
      TextView listItemTitle = (TextView) rootView.findViewById(id);
      if (listItemTitle == null) {
        break missingId;
      }

      // Example: if list_item_title is absent, all earlier lookups succeed, id is left at
      // R.id.list_item_title, and the message carries the name that getResourceName gives for it.
      return new ChatRoomMembersListItemBinding((LinearLayout) rootView, binding_avatarContainer,
          chatRoomMembersItem, chatRoomMembersItemActionCall, chatRoomMembersItemActionMessage,
          chatRoomMembersItemActionRemove, chatRoomMembersItemActionResendInvitation,
          chatRoomMembersItemArrow, chatRoomMembersItemBuddyContainer, chatRoomMembersItemInitials,
          chatRoomMembersItemMoreContainer, listItemTitle);
    }
    // getResourceName gives the id in package:type/entry form; only ids checked in this block
    // reach here, never ids looked up inside the nested avatar binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
