/*
 * Gives typed access to the chat_room_edit_screen layout. It holds three text-field pairs
 * (description, name and topic), a FrameLayout toolbar container and a nested left-toolbar
 * binding. The inflate methods inflate the layout and hand its root to bind. bind checks each id
 * in a fixed order and either builds the binding or throws, naming the first id it could not find.
 * The toolbar section is bound last, by passing its view to ToolbarLeftBinding.bind, and is stored
 * as that binding rather than as a view.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.ToolbarLeftBinding;
import com.lanvino.voip.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ChatRoomEditScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText chatRoomEditDescription;

  @NonNull
  public final TextInputLayout chatRoomEditDescriptionContainer;

  @NonNull
  public final TextInputEditText chatRoomEditName;

  @NonNull
  public final TextInputLayout chatRoomEditNameContainer;

  /**
   * The FrameLayout container and the toolbar binding are found under two separate ids,
   * chat_room_edit_toolbar_container and screen_toolbar_left. Both must be present.
   */
  @NonNull
  public final FrameLayout chatRoomEditToolbarContainer;

  @NonNull
  public final TextInputEditText chatRoomEditTopic;

  @NonNull
  public final TextInputLayout chatRoomEditTopicContainer;

  /**
   * Exposed as a nested binding, so callers reach the toolbar's children through it rather than
   * through this class.
   */
  @NonNull
  public final ToolbarLeftBinding screenToolbarLeft;

  /**
   * Private, so every instance comes from bind after all eight lookups succeeded.
   */
  private ChatRoomEditScreenBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText chatRoomEditDescription,
      @NonNull TextInputLayout chatRoomEditDescriptionContainer,
      @NonNull TextInputEditText chatRoomEditName,
      @NonNull TextInputLayout chatRoomEditNameContainer,
      @NonNull FrameLayout chatRoomEditToolbarContainer,
      @NonNull TextInputEditText chatRoomEditTopic,
      @NonNull TextInputLayout chatRoomEditTopicContainer,
      @NonNull ToolbarLeftBinding screenToolbarLeft) {
    this.rootView = rootView;
    this.chatRoomEditDescription = chatRoomEditDescription;
    this.chatRoomEditDescriptionContainer = chatRoomEditDescriptionContainer;
    this.chatRoomEditName = chatRoomEditName;
    this.chatRoomEditNameContainer = chatRoomEditNameContainer;
    this.chatRoomEditToolbarContainer = chatRoomEditToolbarContainer;
    this.chatRoomEditTopic = chatRoomEditTopic;
    this.chatRoomEditTopicContainer = chatRoomEditTopicContainer;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRoomEditScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached until the caller adds getRoot()
    // somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, since addView is called on
   * it.
   */
  @NonNull
  public static ChatRoomEditScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets it supply the root's layout params while inflate still
    // returns the layout root for bind.
    View root = inflater.inflate(R.layout.chat_room_edit_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view already holding this layout. findViewById searches rootView and its
   * descendants.
   */
  @NonNull
  public static ChatRoomEditScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks stop at the first gap in this order. If the name field and the toolbar were both
      // missing, only chat_room_edit_name would be reported.
      id = R.id.chat_room_edit_description;
      TextInputEditText chatRoomEditDescription = rootView.findViewById(id);
      if (chatRoomEditDescription == null) {
        break missingId;
      }

      id = R.id.chat_room_edit_description_container;
      TextInputLayout chatRoomEditDescriptionContainer = rootView.findViewById(id);
      if (chatRoomEditDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_edit_name;
      TextInputEditText chatRoomEditName = rootView.findViewById(id);
      if (chatRoomEditName == null) {
        break missingId;
      }

      id = R.id.chat_room_edit_name_container;
      TextInputLayout chatRoomEditNameContainer = rootView.findViewById(id);
      if (chatRoomEditNameContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_edit_toolbar_container;
      FrameLayout chatRoomEditToolbarContainer = rootView.findViewById(id);
      if (chatRoomEditToolbarContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_edit_topic;
      TextInputEditText chatRoomEditTopic = rootView.findViewById(id);
      if (chatRoomEditTopic == null) {
        break missingId;
      }

      id = R.id.chat_room_edit_topic_container;
      TextInputLayout chatRoomEditTopicContainer = rootView.findViewById(id);
      if (chatRoomEditTopicContainer == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      View screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }
      // Delegates the toolbar's own checks to ToolbarLeftBinding, and only after all seven direct
      // lookups have passed.
      ToolbarLeftBinding binding_screenToolbarLeft = ToolbarLeftBinding.bind(screenToolbarLeft);

      // The root is cast to LinearLayout here, so a root of another type throws a
      // ClassCastException even though every child was found.
      return new ChatRoomEditScreenBinding((LinearLayout) rootView, chatRoomEditDescription,
          chatRoomEditDescriptionContainer, chatRoomEditName, chatRoomEditNameContainer,
          chatRoomEditToolbarContainer, chatRoomEditTopic, chatRoomEditTopicContainer,
          binding_screenToolbarLeft);
    }
    // getResourceName gives the id in package:type/entry form, so the message names the layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
