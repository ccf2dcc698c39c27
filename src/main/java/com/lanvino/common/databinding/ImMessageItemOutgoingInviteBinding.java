/*
 * Binds the outgoing invite message layout and exposes its bubble, title, description and join
 * button as typed final fields. The inflate overloads create the tree and delegate to bind, which
 * checks the four children in order. Bind throws on the first child it cannot find, so a returned
 * binding always has every field set.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.google.android.material.button.MaterialButton;

public final class ImMessageItemOutgoingInviteBinding implements ViewBinding {
  /**
   * Bind casts the root to FrameLayout, so the layout root must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout imItemBubble;

  @NonNull
  public final TextView imItemDescription;

  @NonNull
  public final MaterialButton imItemJoinButton;

  @NonNull
  public final TextView imItemTitle;

  private ImMessageItemOutgoingInviteBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout imItemBubble, @NonNull TextView imItemDescription,
      @NonNull MaterialButton imItemJoinButton, @NonNull TextView imItemTitle) {
    this.rootView = rootView;
    this.imItemBubble = imItemBubble;
    this.imItemDescription = imItemDescription;
    this.imItemJoinButton = imItemJoinButton;
    this.imItemTitle = imItemTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImMessageItemOutgoingInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImMessageItemOutgoingInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root itself, and the parent
    // only supplies layout parameters.
    View root = inflater.inflate(R.layout.im_message_item_outgoing_invite, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImMessageItemOutgoingInviteBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break leaves id at the first missing child. For example, a layout without the join button
    // stops after the description lookup, and the thrown message names im_item_join_button.
    missingId: {
      id = R.id.im_item_bubble;
      LinearLayout imItemBubble = rootView.findViewById(id);
      if (imItemBubble == null) {
        break missingId;
      }

      id = R.id.im_item_description;
      TextView imItemDescription = rootView.findViewById(id);
      if (imItemDescription == null) {
        break missingId;
      }

      id = R.id.im_item_join_button;
      MaterialButton imItemJoinButton = rootView.findViewById(id);
      if (imItemJoinButton == null) {
        break missingId;
      }

      id = R.id.im_item_title;
      TextView imItemTitle = rootView.findViewById(id);
      if (imItemTitle == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed.
      return new ImMessageItemOutgoingInviteBinding((FrameLayout) rootView, imItemBubble,
          imItemDescription, imItemJoinButton, imItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
