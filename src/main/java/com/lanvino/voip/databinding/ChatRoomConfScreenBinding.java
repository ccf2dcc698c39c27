/*
 * Binds the chat_room_conf_screen layout, whose two sections are exposed as nested bindings. The
 * content section is bound through ChatRoomConfContentBinding and the left toolbar through
 * ToolbarLeftBinding. bind finds each section root by id and delegates to that binding's own bind,
 * content first.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.ToolbarLeftBinding;
import com.lanvino.voip.R;

public final class ChatRoomConfScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChatRoomConfContentBinding chatRoomConfContent;

  @NonNull
  public final ToolbarLeftBinding toolbarLeft;

  private ChatRoomConfScreenBinding(@NonNull LinearLayout rootView,
      @NonNull ChatRoomConfContentBinding chatRoomConfContent,
      @NonNull ToolbarLeftBinding toolbarLeft) {
    this.rootView = rootView;
    this.chatRoomConfContent = chatRoomConfContent;
    this.toolbarLeft = toolbarLeft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRoomConfScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRoomConfScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_room_conf_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRoomConfScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.chat_room_conf_content;
      View chatRoomConfContent = rootView.findViewById(id);
      if (chatRoomConfContent == null) {
        break missingId;
      }
      // Every content check runs before the toolbar is even looked up. A gap inside the content
      // throws from the nested bind with the inner id, so the toolbar is never reached.
      ChatRoomConfContentBinding binding_chatRoomConfContent = ChatRoomConfContentBinding.bind(chatRoomConfContent);

      id = R.id.toolbar_left;
      View toolbarLeft = rootView.findViewById(id);
      if (toolbarLeft == null) {
        break missingId;
      }
      // The toolbar is looked up only after the whole content section has bound successfully.
      ToolbarLeftBinding binding_toolbarLeft = ToolbarLeftBinding.bind(toolbarLeft);

      // Only the root is kept as a plain view; both sections are handed on as bindings, not as
      // views.
      return new ChatRoomConfScreenBinding((LinearLayout) rootView, binding_chatRoomConfContent,
          binding_toolbarLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
