/*
 * Binds one room entry in a join-room list, exposing eleven children as typed fields. The children
 * include the name, the created text, topic and description label/value pairs, initials, a squared
 * avatar, a more button with its container, and a guideline. The inflate overloads build the
 * LinearLayout-rooted tree and pass it to bind. Bind looks up every child in declaration order and
 * throws a NullPointerException naming the first missing id. A returned binding therefore has all
 * eleven fields non-null. The fields are final and set only in the private constructor, so a
 * binding is fixed to the tree it was built from.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class JoinRoomItemBinding implements ViewBinding {
  /**
   * Bind casts the root to LinearLayout, so a layout with another root type fails with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A Guideline is a view too, so it is found by id and must be present like the visible children.
   */
  @NonNull
  public final Guideline joinRoomItemAvatarEnd;

  @NonNull
  public final TextView joinRoomItemCreated;

  @NonNull
  public final TextView joinRoomItemDescriptionLabel;

  @NonNull
  public final TextView joinRoomItemDescriptionValue;

  @NonNull
  public final TextView joinRoomItemInitials;

  @NonNull
  public final ImageView joinRoomItemMore;

  /**
   * Holds the more icon; both the icon and its container are required, and each is checked
   * separately.
   */
  @NonNull
  public final LinearLayout joinRoomItemMoreContainer;

  @NonNull
  public final TextView joinRoomItemName;

  @NonNull
  public final ImageView joinRoomItemSquaredAvatar;

  @NonNull
  public final TextView joinRoomItemTopicLabel;

  @NonNull
  public final TextView joinRoomItemTopicValue;

  private JoinRoomItemBinding(@NonNull LinearLayout rootView,
      @NonNull Guideline joinRoomItemAvatarEnd, @NonNull TextView joinRoomItemCreated,
      @NonNull TextView joinRoomItemDescriptionLabel,
      @NonNull TextView joinRoomItemDescriptionValue, @NonNull TextView joinRoomItemInitials,
      @NonNull ImageView joinRoomItemMore, @NonNull LinearLayout joinRoomItemMoreContainer,
      @NonNull TextView joinRoomItemName, @NonNull ImageView joinRoomItemSquaredAvatar,
      @NonNull TextView joinRoomItemTopicLabel, @NonNull TextView joinRoomItemTopicValue) {
    this.rootView = rootView;
    this.joinRoomItemAvatarEnd = joinRoomItemAvatarEnd;
    this.joinRoomItemCreated = joinRoomItemCreated;
    this.joinRoomItemDescriptionLabel = joinRoomItemDescriptionLabel;
    this.joinRoomItemDescriptionValue = joinRoomItemDescriptionValue;
    this.joinRoomItemInitials = joinRoomItemInitials;
    this.joinRoomItemMore = joinRoomItemMore;
    this.joinRoomItemMoreContainer = joinRoomItemMoreContainer;
    this.joinRoomItemName = joinRoomItemName;
    this.joinRoomItemSquaredAvatar = joinRoomItemSquaredAvatar;
    this.joinRoomItemTopicLabel = joinRoomItemTopicLabel;
    this.joinRoomItemTopicValue = joinRoomItemTopicValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached row with no parent, so it gets no container layout parameters.
   */
  @NonNull
  public static JoinRoomItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoinRoomItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the row root rather than the parent, and bind
    // receives the view it casts.
    View root = inflater.inflate(R.layout.join_room_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoinRoomItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Each null lookup breaks out of the block with id still set to that lookup's id, and the
    // throw below runs only on such a break. For example, if the topic label is missing, the nine
    // lookups before it succeed, id is left at join_room_item_topic_label, and the topic value is
    // never looked up. The message then names the label, even if the value is missing too.
    missingId: {
      id = R.id.join_room_item_avatar_end;
      Guideline joinRoomItemAvatarEnd = rootView.findViewById(id);
      if (joinRoomItemAvatarEnd == null) {
        break missingId;
      }

      id = R.id.join_room_item_created;
      TextView joinRoomItemCreated = rootView.findViewById(id);
      if (joinRoomItemCreated == null) {
        break missingId;
      }

      id = R.id.join_room_item_description_label;
      TextView joinRoomItemDescriptionLabel = rootView.findViewById(id);
      if (joinRoomItemDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.join_room_item_description_value;
      TextView joinRoomItemDescriptionValue = rootView.findViewById(id);
      if (joinRoomItemDescriptionValue == null) {
        break missingId;
      }

      id = R.id.join_room_item_initials;
      TextView joinRoomItemInitials = rootView.findViewById(id);
      if (joinRoomItemInitials == null) {
        break missingId;
      }

      id = R.id.join_room_item_more;
      ImageView joinRoomItemMore = rootView.findViewById(id);
      if (joinRoomItemMore == null) {
        break missingId;
      }

      id = R.id.join_room_item_more_container;
      LinearLayout joinRoomItemMoreContainer = rootView.findViewById(id);
      if (joinRoomItemMoreContainer == null) {
        break missingId;
      }

      id = R.id.join_room_item_name;
      TextView joinRoomItemName = rootView.findViewById(id);
      if (joinRoomItemName == null) {
        break missingId;
      }

      id = R.id.join_room_item_squared_avatar;
      ImageView joinRoomItemSquaredAvatar = rootView.findViewById(id);
      if (joinRoomItemSquaredAvatar == null) {
        break missingId;
      }

      id = R.id.join_room_item_topic_label;
      TextView joinRoomItemTopicLabel = rootView.findViewById(id);
      if (joinRoomItemTopicLabel == null) {
        break missingId;
      }

      id = R.id.join_room_item_topic_value;
      TextView joinRoomItemTopicValue = rootView.findViewById(id);
      if (joinRoomItemTopicValue == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned non-null views. The constructor argument
      // order must match its parameter list, since several parameters share the TextView type.
      return new JoinRoomItemBinding((LinearLayout) rootView, joinRoomItemAvatarEnd,
          joinRoomItemCreated, joinRoomItemDescriptionLabel, joinRoomItemDescriptionValue,
          joinRoomItemInitials, joinRoomItemMore, joinRoomItemMoreContainer, joinRoomItemName,
          joinRoomItemSquaredAvatar, joinRoomItemTopicLabel, joinRoomItemTopicValue);
    }
    // Turns the failing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
