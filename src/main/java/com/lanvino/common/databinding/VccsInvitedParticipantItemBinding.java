/*
 * Wraps one inflated vccs_invited_participant_item layout: a ConstraintLayout root plus an avatar
 * CircleImageView, a message ImageView and a name TextView, so callers reach them without repeated
 * lookups. An instance comes only from inflate or bind, because the constructor is private.
 * inflate builds the view tree from the layout resource and passes it to bind, which finds each
 * child by id and hands them to the constructor. The fields are final and set once, so a binding
 * stays tied to the single tree it was built from.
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

public final class VccsInvitedParticipantItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView vccsInvitedParticipantItemAvatar;

  @NonNull
  public final ImageView vccsInvitedParticipantItemMessage;

  @NonNull
  public final TextView vccsInvitedParticipantItemName;

  /**
   * Private, so every instance passes through bind, and its null checks always run before these
   * fields are set.
   */
  private VccsInvitedParticipantItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView vccsInvitedParticipantItemAvatar,
      @NonNull ImageView vccsInvitedParticipantItemMessage,
      @NonNull TextView vccsInvitedParticipantItemName) {
    this.rootView = rootView;
    this.vccsInvitedParticipantItemAvatar = vccsInvitedParticipantItemAvatar;
    this.vccsInvitedParticipantItemMessage = vccsInvitedParticipantItemMessage;
    this.vccsInvitedParticipantItemName = vccsInvitedParticipantItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VccsInvitedParticipantItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater creates no layout params for the root, so the root's
    // layout_ attributes in the XML are not kept.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VccsInvitedParticipantItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and uses parent only to build layout params.
    // Attaching is done below by hand, so bind receives the inflated root rather than the parent.
    // Passing true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.vccs_invited_participant_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VccsInvitedParticipantItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so breaking out of this labeled block leaves id
    // set to the first missing view for the code after the block.
    missingId: {
      id = R.id.vccs_invited_participant_item_avatar;
      CircleImageView vccsInvitedParticipantItemAvatar = rootView.findViewById(id);
      if (vccsInvitedParticipantItemAvatar == null) {
        break missingId;
      }

      id = R.id.vccs_invited_participant_item_message;
      ImageView vccsInvitedParticipantItemMessage = rootView.findViewById(id);
      if (vccsInvitedParticipantItemMessage == null) {
        break missingId;
      }

      id = R.id.vccs_invited_participant_item_name;
      TextView vccsInvitedParticipantItemName = rootView.findViewById(id);
      if (vccsInvitedParticipantItemName == null) {
        break missingId;
      }

      // The cast runs only after all three children are found; a root that is not a
      // ConstraintLayout throws ClassCastException here instead.
      return new VccsInvitedParticipantItemBinding((ConstraintLayout) rootView,
          vccsInvitedParticipantItemAvatar, vccsInvitedParticipantItemMessage,
          vccsInvitedParticipantItemName);
    }
    // getResourceName turns the int id into a name of the form package:id/entry, so the message
    // shows the layout name of the missing view, e.g. vccs_invited_participant_item_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
