/*
 * Binds the conversation_toolbar layout, whose root is a Toolbar, and exposes two ImageViews, two
 * TextViews and the root toolbar itself. inflate always inflates unattached and then calls bind.
 * bind looks up the four child views in order and stops at the first missing one, reporting it by
 * resource name. The root needs no lookup, so it is stored twice: once as the private root and
 * once as screenToolbarLeft.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;

public final class ConversationToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView conversationScreenPresenceOrConversationTypeIcon;

  @NonNull
  public final ImageView conversationScreenPrivateChatRoom;

  @NonNull
  public final TextView conversationScreenSubtitle;

  @NonNull
  public final TextView conversationScreenTvContactName;

  /**
   * Same object as the root returned by getRoot, not a separate child view.
   */
  @NonNull
  public final Toolbar screenToolbarLeft;

  private ConversationToolbarBinding(@NonNull Toolbar rootView,
      @NonNull ImageView conversationScreenPresenceOrConversationTypeIcon,
      @NonNull ImageView conversationScreenPrivateChatRoom,
      @NonNull TextView conversationScreenSubtitle,
      @NonNull TextView conversationScreenTvContactName, @NonNull Toolbar screenToolbarLeft) {
    this.rootView = rootView;
    this.conversationScreenPresenceOrConversationTypeIcon = conversationScreenPresenceOrConversationTypeIcon;
    this.conversationScreenPrivateChatRoom = conversationScreenPrivateChatRoom;
    this.conversationScreenSubtitle = conversationScreenSubtitle;
    this.conversationScreenTvContactName = conversationScreenTvContactName;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached even when attachToParent is true and is then added with
    // addView, so bind always receives the layout root rather than parent. parent must be non-null
    // in that case.
    View root = inflater.inflate(R.layout.conversation_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break skips the return and lands on the throw with id set to the last lookup tried. For
    // example, a missing subtitle reports conversation_screen_subtitle.
    missingId: {
      id = R.id.conversation_screen_presence_or_conversation_type_icon;
      ImageView conversationScreenPresenceOrConversationTypeIcon = rootView.findViewById(id);
      if (conversationScreenPresenceOrConversationTypeIcon == null) {
        break missingId;
      }

      id = R.id.conversation_screen_private_chat_room;
      ImageView conversationScreenPrivateChatRoom = rootView.findViewById(id);
      if (conversationScreenPrivateChatRoom == null) {
        break missingId;
      }

      id = R.id.conversation_screen_subtitle;
      TextView conversationScreenSubtitle = rootView.findViewById(id);
      if (conversationScreenSubtitle == null) {
        break missingId;
      }

      id = R.id.conversation_screen_tvContactName;
      TextView conversationScreenTvContactName = rootView.findViewById(id);
      if (conversationScreenTvContactName == null) {
        break missingId;
      }

      // Cast rather than looked up because it is the root itself. A root of another type throws
      // ClassCastException instead of the missing-view error.
      Toolbar screenToolbarLeft = (Toolbar) rootView;

      return new ConversationToolbarBinding((Toolbar) rootView,
          conversationScreenPresenceOrConversationTypeIcon, conversationScreenPrivateChatRoom,
          conversationScreenSubtitle, conversationScreenTvContactName, screenToolbarLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
