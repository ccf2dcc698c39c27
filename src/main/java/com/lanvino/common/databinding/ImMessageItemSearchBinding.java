/*
 * Binds one search-result row layout, exposing the avatar, participant name, message text and
 * message time as typed fields. Unlike the message bubble bindings, its root is a
 * ConstraintLayout, which bind casts to and getRoot returns. The inflate methods create the row
 * and delegate to bind, which fails on the first missing child.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class ImMessageItemSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView imItemAvatar;

  @NonNull
  public final TextView imItemMessageText;

  @NonNull
  public final TextView imItemMessageTime;

  @NonNull
  public final TextView imItemParticipantName;

  private ImMessageItemSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView imItemAvatar, @NonNull TextView imItemMessageText,
      @NonNull TextView imItemMessageTime, @NonNull TextView imItemParticipantName) {
    this.rootView = rootView;
    this.imItemAvatar = imItemAvatar;
    this.imItemMessageText = imItemMessageText;
    this.imItemMessageTime = imItemMessageTime;
    this.imItemParticipantName = imItemParticipantName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImMessageItemSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImMessageItemSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the row root, and the parent, if given, only
    // provides layout parameters.
    View root = inflater.inflate(R.layout.im_message_item_search, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImMessageItemSearchBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The lookups run in field order, and the first null result breaks out with id naming that
    // child. For example, a missing time view leaves id at im_item_message_time after the avatar
    // and text lookups succeed.
    missingId: {
      id = R.id.im_item_avatar;
      CircleImageView imItemAvatar = rootView.findViewById(id);
      if (imItemAvatar == null) {
        break missingId;
      }

      id = R.id.im_item_message_text;
      TextView imItemMessageText = rootView.findViewById(id);
      if (imItemMessageText == null) {
        break missingId;
      }

      id = R.id.im_item_message_time;
      TextView imItemMessageTime = rootView.findViewById(id);
      if (imItemMessageTime == null) {
        break missingId;
      }

      id = R.id.im_item_participant_name;
      TextView imItemParticipantName = rootView.findViewById(id);
      if (imItemParticipantName == null) {
        break missingId;
      }

      // Reached only when all four children exist.
      return new ImMessageItemSearchBinding((ConstraintLayout) rootView, imItemAvatar,
          imItemMessageText, imItemMessageTime, imItemParticipantName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
