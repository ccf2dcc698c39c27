/*
 * Gives typed access to the twenty required child views of the chat_room_conf_content layout,
 * whose root is a ScrollView. The inflate methods inflate the layout and pass its root to bind.
 * bind looks up each view by id in a fixed order and either builds the binding or throws, naming
 * the first id it could not find. ChatRoomConfScreenBinding calls this bind on its nested content
 * view. Any missing view here therefore also makes binding that whole screen fail.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ChatRoomConfContentBinding implements ViewBinding {
  /**
   * bind casts its argument to ScrollView. The view that ChatRoomConfScreenBinding finds under
   * chat_room_conf_content must meet the same rule.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Most text fields come paired with a TextInputLayout container: description, members, name,
   * owners and passcode. Each half is looked up separately, so a missing container fails the bind
   * even when its field is present.
   */
  @NonNull
  public final TextInputEditText chatRoomConfDescription;

  @NonNull
  public final TextInputLayout chatRoomConfDescriptionContainer;

  /**
   * Declared as plain View, so any view class under chat_room_conf_div1 passes. Only its presence
   * is checked.
   */
  @NonNull
  public final View chatRoomConfDiv1;

  @NonNull
  public final TextView chatRoomConfInitials;

  @NonNull
  public final TextInputEditText chatRoomConfMembers;

  @NonNull
  public final ImageButton chatRoomConfMembersAdd;

  @NonNull
  public final TextInputLayout chatRoomConfMembersContainer;

  @NonNull
  public final TextInputEditText chatRoomConfName;

  @NonNull
  public final TextInputLayout chatRoomConfNameContainer;

  @NonNull
  public final TextView chatRoomConfNotificationLabel;

  @NonNull
  public final TextView chatRoomConfNotificationValue;

  @NonNull
  public final TextInputEditText chatRoomConfOwners;

  @NonNull
  public final TextInputLayout chatRoomConfOwnersContainer;

  @NonNull
  public final TextInputEditText chatRoomConfPasscode;

  @NonNull
  public final TextInputLayout chatRoomConfPasscodeContainer;

  @NonNull
  public final ProgressBar chatRoomConfProgressBar;

  /**
   * The topic pair does not follow the naming of the others: its container is
   * chatRoomConfTopicContainer, while its edit text is the chatRoomTopic field.
   */
  @NonNull
  public final TextInputLayout chatRoomConfTopicContainer;

  /**
   * This is android.widget.Switch. A view of an unrelated class under chat_room_conf_type fails
   * the implicit cast when bind assigns it.
   */
  @NonNull
  public final Switch chatRoomConfType;

  @NonNull
  public final TextView chatRoomConfTypeDesc;

  @NonNull
  public final TextInputEditText chatRoomTopic;

  /**
   * Takes the root plus the twenty views in the order bind finds them. Being private, it only ever
   * receives views that passed bind's null checks.
   */
  private ChatRoomConfContentBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText chatRoomConfDescription,
      @NonNull TextInputLayout chatRoomConfDescriptionContainer, @NonNull View chatRoomConfDiv1,
      @NonNull TextView chatRoomConfInitials, @NonNull TextInputEditText chatRoomConfMembers,
      @NonNull ImageButton chatRoomConfMembersAdd,
      @NonNull TextInputLayout chatRoomConfMembersContainer,
      @NonNull TextInputEditText chatRoomConfName,
      @NonNull TextInputLayout chatRoomConfNameContainer,
      @NonNull TextView chatRoomConfNotificationLabel,
      @NonNull TextView chatRoomConfNotificationValue,
      @NonNull TextInputEditText chatRoomConfOwners,
      @NonNull TextInputLayout chatRoomConfOwnersContainer,
      @NonNull TextInputEditText chatRoomConfPasscode,
      @NonNull TextInputLayout chatRoomConfPasscodeContainer,
      @NonNull ProgressBar chatRoomConfProgressBar,
      @NonNull TextInputLayout chatRoomConfTopicContainer, @NonNull Switch chatRoomConfType,
      @NonNull TextView chatRoomConfTypeDesc, @NonNull TextInputEditText chatRoomTopic) {
    this.rootView = rootView;
    this.chatRoomConfDescription = chatRoomConfDescription;
    this.chatRoomConfDescriptionContainer = chatRoomConfDescriptionContainer;
    this.chatRoomConfDiv1 = chatRoomConfDiv1;
    this.chatRoomConfInitials = chatRoomConfInitials;
    this.chatRoomConfMembers = chatRoomConfMembers;
    this.chatRoomConfMembersAdd = chatRoomConfMembersAdd;
    this.chatRoomConfMembersContainer = chatRoomConfMembersContainer;
    this.chatRoomConfName = chatRoomConfName;
    this.chatRoomConfNameContainer = chatRoomConfNameContainer;
    this.chatRoomConfNotificationLabel = chatRoomConfNotificationLabel;
    this.chatRoomConfNotificationValue = chatRoomConfNotificationValue;
    this.chatRoomConfOwners = chatRoomConfOwners;
    this.chatRoomConfOwnersContainer = chatRoomConfOwnersContainer;
    this.chatRoomConfPasscode = chatRoomConfPasscode;
    this.chatRoomConfPasscodeContainer = chatRoomConfPasscodeContainer;
    this.chatRoomConfProgressBar = chatRoomConfProgressBar;
    this.chatRoomConfTopicContainer = chatRoomConfTopicContainer;
    this.chatRoomConfType = chatRoomConfType;
    this.chatRoomConfTypeDesc = chatRoomConfTypeDesc;
    this.chatRoomTopic = chatRoomTopic;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRoomConfContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached. The caller must place getRoot() in a
    // view tree.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, since addView is called on
   * it.
   */
  @NonNull
  public static ChatRoomConfContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, parent still supplies the root's layout params, and inflate returns the
    // ScrollView root itself, which is what bind needs.
    View root = inflater.inflate(R.layout.chat_room_conf_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view already holding this layout. findViewById searches rootView and everything
   * below it.
   */
  @NonNull
  public static ChatRoomConfContentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The twenty checks run in this order and stop at the first gap. A missing description
      // therefore hides any later gap, such as a missing progress bar, until the description is
      // restored.
      id = R.id.chat_room_conf_description;
      TextInputEditText chatRoomConfDescription = rootView.findViewById(id);
      if (chatRoomConfDescription == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_description_container;
      TextInputLayout chatRoomConfDescriptionContainer = rootView.findViewById(id);
      if (chatRoomConfDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_div1;
      View chatRoomConfDiv1 = rootView.findViewById(id);
      if (chatRoomConfDiv1 == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_initials;
      TextView chatRoomConfInitials = rootView.findViewById(id);
      if (chatRoomConfInitials == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_members;
      TextInputEditText chatRoomConfMembers = rootView.findViewById(id);
      if (chatRoomConfMembers == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_members_add;
      ImageButton chatRoomConfMembersAdd = rootView.findViewById(id);
      if (chatRoomConfMembersAdd == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_members_container;
      TextInputLayout chatRoomConfMembersContainer = rootView.findViewById(id);
      if (chatRoomConfMembersContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_name;
      TextInputEditText chatRoomConfName = rootView.findViewById(id);
      if (chatRoomConfName == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_name_container;
      TextInputLayout chatRoomConfNameContainer = rootView.findViewById(id);
      if (chatRoomConfNameContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_notification_label;
      TextView chatRoomConfNotificationLabel = rootView.findViewById(id);
      if (chatRoomConfNotificationLabel == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_notification_value;
      TextView chatRoomConfNotificationValue = rootView.findViewById(id);
      if (chatRoomConfNotificationValue == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_owners;
      TextInputEditText chatRoomConfOwners = rootView.findViewById(id);
      if (chatRoomConfOwners == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_owners_container;
      TextInputLayout chatRoomConfOwnersContainer = rootView.findViewById(id);
      if (chatRoomConfOwnersContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_passcode;
      TextInputEditText chatRoomConfPasscode = rootView.findViewById(id);
      if (chatRoomConfPasscode == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_passcode_container;
      TextInputLayout chatRoomConfPasscodeContainer = rootView.findViewById(id);
      if (chatRoomConfPasscodeContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_progress_bar;
      ProgressBar chatRoomConfProgressBar = rootView.findViewById(id);
      if (chatRoomConfProgressBar == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_topic_container;
      TextInputLayout chatRoomConfTopicContainer = rootView.findViewById(id);
      if (chatRoomConfTopicContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_type;
      Switch chatRoomConfType = rootView.findViewById(id);
      if (chatRoomConfType == null) {
        break missingId;
      }

      id = R.id.chat_room_conf_type_desc;
      TextView chatRoomConfTypeDesc = rootView.findViewById(id);
      if (chatRoomConfTypeDesc == null) {
        break missingId;
      }

      id = R.id.chat_room_topic;
      TextInputEditText chatRoomTopic = rootView.findViewById(id);
      if (chatRoomTopic == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. The ScrollView cast can still throw if the
      // root has another type.
      return new ChatRoomConfContentBinding((ScrollView) rootView, chatRoomConfDescription,
          chatRoomConfDescriptionContainer, chatRoomConfDiv1, chatRoomConfInitials,
          chatRoomConfMembers, chatRoomConfMembersAdd, chatRoomConfMembersContainer,
          chatRoomConfName, chatRoomConfNameContainer, chatRoomConfNotificationLabel,
          chatRoomConfNotificationValue, chatRoomConfOwners, chatRoomConfOwnersContainer,
          chatRoomConfPasscode, chatRoomConfPasscodeContainer, chatRoomConfProgressBar,
          chatRoomConfTopicContainer, chatRoomConfType, chatRoomConfTypeDesc, chatRoomTopic);
    }
    // getResourceName gives the id in package:type/entry form for the message, rather than a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
