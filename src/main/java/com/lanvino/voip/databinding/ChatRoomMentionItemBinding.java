/*
 * Holds typed references to the seven child views of the chat_room_mention_item layout so callers
 * can reach them without repeated lookups. Either inflate overload inflates the layout and passes
 * its root to bind, and bind can also be called directly on a view already inflated from that
 * layout. bind searches for each child id in a fixed order, then either builds the binding or
 * throws with the name of the first id it could not find.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ChatRoomMentionItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout atContainer;

  @NonNull
  public final TextView atText;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final ConstraintLayout buddyContainer;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView notifyWhomText;

  @NonNull
  public final ImageView presenceImage;

  private ChatRoomMentionItemBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout atContainer, @NonNull TextView atText,
      @NonNull CircleImageView avatar, @NonNull ConstraintLayout buddyContainer,
      @NonNull TextView displayName, @NonNull TextView notifyWhomText,
      @NonNull ImageView presenceImage) {
    this.rootView = rootView;
    this.atContainer = atContainer;
    this.atText = atText;
    this.avatar = avatar;
    this.buddyContainer = buddyContainer;
    this.displayName = displayName;
    this.notifyWhomText = notifyWhomText;
    this.presenceImage = presenceImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRoomMentionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is not attached to any container and gets no layout params
    // from one; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRoomMentionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot lets a non-null parent supply layout params while leaving the
    // root detached, so the view returned here is the layout root rather than the parent.
    View root = inflater.inflate(R.layout.chat_room_mention_item, parent, false);
    // Attaching happens separately so that bind still receives the layout root; a true flag with a
    // null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRoomMentionItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before the null test, so breaking out of this block leaves id
    // holding the first missing view. For example, if at_text is absent, the exception names
    // at_text and the later ids are never searched.
    missingId: {
      id = R.id.at_container;
      LinearLayout atContainer = rootView.findViewById(id);
      if (atContainer == null) {
        break missingId;
      }

      id = R.id.at_text;
      TextView atText = rootView.findViewById(id);
      if (atText == null) {
        break missingId;
      }

      id = R.id.avatar;
      CircleImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.buddy_container;
      ConstraintLayout buddyContainer = rootView.findViewById(id);
      if (buddyContainer == null) {
        break missingId;
      }

      id = R.id.display_name;
      TextView displayName = rootView.findViewById(id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.notify_whom_text;
      TextView notifyWhomText = rootView.findViewById(id);
      if (notifyWhomText == null) {
        break missingId;
      }

      id = R.id.presence_image;
      ImageView presenceImage = rootView.findViewById(id);
      if (presenceImage == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type throws
      // ClassCastException even when every child was found.
      return new ChatRoomMentionItemBinding((FrameLayout) rootView, atContainer, atText, avatar,
          buddyContainer, displayName, notifyWhomText, presenceImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
