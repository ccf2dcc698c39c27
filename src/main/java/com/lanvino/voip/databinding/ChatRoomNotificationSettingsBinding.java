/*
 * Holds typed references to the views of the chat_room_notification_settings screen, including a
 * nested binding for the included left toolbar. Either inflate overload inflates the layout and
 * hands its root to bind, and bind can also be called directly on a view already inflated from
 * that layout. bind looks up eight ids in a fixed order and wraps the toolbar view in its own
 * binding class. It either returns the finished binding or throws naming the first id that was not
 * found.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.ToolbarLeftBinding;
import com.lanvino.voip.R;

public final class ChatRoomNotificationSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View chatRoomNotificationSeparator;

  @NonNull
  public final ConstraintLayout chatRoomNotificationSettingLevelContainer;

  @NonNull
  public final TextView chatRoomNotificationSettingLevelLabel;

  @NonNull
  public final TextView chatRoomNotificationSettingLevelValue;

  @NonNull
  public final TextView chatRoomNotificationSettingMuteInfo;

  @NonNull
  public final Switch chatRoomNotificationSettingsMute;

  @NonNull
  public final FrameLayout chatRoomNotificationSettingsToolbarContainer;

  /**
   * Unlike the other fields, this holds a binding object rather than a view, so the toolbar's own
   * children are reached through it.
   */
  @NonNull
  public final ToolbarLeftBinding toolbarLeft;

  private ChatRoomNotificationSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View chatRoomNotificationSeparator,
      @NonNull ConstraintLayout chatRoomNotificationSettingLevelContainer,
      @NonNull TextView chatRoomNotificationSettingLevelLabel,
      @NonNull TextView chatRoomNotificationSettingLevelValue,
      @NonNull TextView chatRoomNotificationSettingMuteInfo,
      @NonNull Switch chatRoomNotificationSettingsMute,
      @NonNull FrameLayout chatRoomNotificationSettingsToolbarContainer,
      @NonNull ToolbarLeftBinding toolbarLeft) {
    this.rootView = rootView;
    this.chatRoomNotificationSeparator = chatRoomNotificationSeparator;
    this.chatRoomNotificationSettingLevelContainer = chatRoomNotificationSettingLevelContainer;
    this.chatRoomNotificationSettingLevelLabel = chatRoomNotificationSettingLevelLabel;
    this.chatRoomNotificationSettingLevelValue = chatRoomNotificationSettingLevelValue;
    this.chatRoomNotificationSettingMuteInfo = chatRoomNotificationSettingMuteInfo;
    this.chatRoomNotificationSettingsMute = chatRoomNotificationSettingsMute;
    this.chatRoomNotificationSettingsToolbarContainer = chatRoomNotificationSettingsToolbarContainer;
    this.toolbarLeft = toolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRoomNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller is responsible for placing
    // getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRoomNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false always yields the layout root, and a non-null parent still
    // supplies its layout params.
    View root = inflater.inflate(R.layout.chat_room_notification_settings, parent, false);
    // The root is added to the parent only after inflation; when attachToParent is true, parent
    // must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRoomNotificationSettingsBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so a break from any check leaves it pointing at the
    // view that was missing. The later lookups are skipped; for example, a missing mute switch
    // stops the search before the toolbar container and toolbar are checked.
    missingId: {
      id = R.id.chat_room_notification_separator;
      View chatRoomNotificationSeparator = rootView.findViewById(id);
      if (chatRoomNotificationSeparator == null) {
        break missingId;
      }

      id = R.id.chat_room_notification_setting_level_container;
      ConstraintLayout chatRoomNotificationSettingLevelContainer = rootView.findViewById(id);
      if (chatRoomNotificationSettingLevelContainer == null) {
        break missingId;
      }

      id = R.id.chat_room_notification_setting_level_label;
      TextView chatRoomNotificationSettingLevelLabel = rootView.findViewById(id);
      if (chatRoomNotificationSettingLevelLabel == null) {
        break missingId;
      }

      id = R.id.chat_room_notification_setting_level_value;
      TextView chatRoomNotificationSettingLevelValue = rootView.findViewById(id);
      if (chatRoomNotificationSettingLevelValue == null) {
        break missingId;
      }

      id = R.id.chat_room_notification_setting_mute_info;
      TextView chatRoomNotificationSettingMuteInfo = rootView.findViewById(id);
      if (chatRoomNotificationSettingMuteInfo == null) {
        break missingId;
      }

      id = R.id.chat_room_notification_settings_mute;
      Switch chatRoomNotificationSettingsMute = rootView.findViewById(id);
      if (chatRoomNotificationSettingsMute == null) {
        break missingId;
      }

      id = R.id.chat_room_notification_settings_toolbar_container;
      FrameLayout chatRoomNotificationSettingsToolbarContainer = rootView.findViewById(id);
      if (chatRoomNotificationSettingsToolbarContainer == null) {
        break missingId;
      }

      // The included toolbar is fetched as a plain View because only its id is needed here; its
      // typed children are resolved by the nested bind call below.
      id = R.id.toolbar_left;
      View toolbarLeft = rootView.findViewById(id);
      if (toolbarLeft == null) {
        break missingId;
      }
      // Runs only after every outer view was found. Anything ToolbarLeftBinding.bind throws
      // propagates out of this method directly instead of going through the missing-id message
      // below.
      ToolbarLeftBinding binding_toolbarLeft = ToolbarLeftBinding.bind(toolbarLeft);

      // Casting to ConstraintLayout requires the layout root to be that type, otherwise
      // ClassCastException is thrown after all lookups succeeded.
      return new ChatRoomNotificationSettingsBinding((ConstraintLayout) rootView,
          chatRoomNotificationSeparator, chatRoomNotificationSettingLevelContainer,
          chatRoomNotificationSettingLevelLabel, chatRoomNotificationSettingLevelValue,
          chatRoomNotificationSettingMuteInfo, chatRoomNotificationSettingsMute,
          chatRoomNotificationSettingsToolbarContainer, binding_toolbarLeft);
    }
    // Reached only through a break. getResourceName turns the last id tried into a
    // package:type/entry name such as one ending in id/toolbar_left, which is appended to the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
