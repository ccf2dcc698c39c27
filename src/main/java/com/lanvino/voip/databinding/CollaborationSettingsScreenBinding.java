/*
 * Holds typed references to the views of the collaboration settings layout: a ScrollView-rooted
 * screen with mute switches, PIN requirement controls, moderation and overrun rows, a progress bar
 * and an embedded left toolbar. The inflate overloads build the view tree from
 * R.layout.collaboration_settings_screen and pass its root to bind. bind looks up each required
 * child by ID and either returns a fully populated binding or throws. Instances come only through
 * bind, so every public field is non-null once a caller holds a binding, and the fields are final
 * and never reassigned.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.ToolbarLeftBinding;
import com.lanvino.voip.R;

/**
 * Implements ViewBinding with getRoot narrowed to ScrollView, so callers get the concrete root
 * type without casting.
 */
public final class CollaborationSettingsScreenBinding implements ViewBinding {
  /**
   * The top view handed to bind, cast to ScrollView there; it is kept private and exposed only
   * through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final View collabSettingsConferenceDivider;

  @NonNull
  public final LinearLayout collabSettingsConferenceModeration;

  @NonNull
  public final TextView collabSettingsConferenceModerationText;

  @NonNull
  public final TextView collabSettingsConferenceOnMyBridge;

  @NonNull
  public final TextView collabSettingsJoinOptions;

  @NonNull
  public final LinearLayout collabSettingsMainContainer;

  @NonNull
  public final SwitchCompat collabSettingsMuteMicCheckbox;

  @NonNull
  public final View collabSettingsMuteMicDivider;

  @NonNull
  public final TextView collabSettingsMuteMicTxt;

  @NonNull
  public final SwitchCompat collabSettingsMuteSpeakerCheckbox;

  @NonNull
  public final TextView collabSettingsMuteSpeakerTxt;

  @NonNull
  public final TextView collabSettingsOverrunMinutes;

  @NonNull
  public final LinearLayout collabSettingsOverrunTime;

  @NonNull
  public final FrameLayout collabSettingsPinEntryContainer;

  @NonNull
  public final TextView collabSettingsPinEntryText;

  @NonNull
  public final ProgressBar collabSettingsProgressBar;

  @NonNull
  public final SwitchCompat collabSettingsRequirePinCheckbox;

  @NonNull
  public final View collabSettingsRequirePinDivider;

  @NonNull
  public final TextView collabSettingsRequirePinLabel;

  @NonNull
  public final TextView collabSettingsRequirePinTitle;

  /**
   * A nested binding for the included toolbar rather than a raw View, produced by
   * ToolbarLeftBinding.bind on the view found under R.id.screen_toolbar_left.
   */
  @NonNull
  public final ToolbarLeftBinding screenToolbarLeft;

  /**
   * Private, so bind is the only way to get an instance, and bind has already checked every
   * argument against null; the constructor stores the references without checks of its own.
   */
  private CollaborationSettingsScreenBinding(@NonNull ScrollView rootView,
      @NonNull View collabSettingsConferenceDivider,
      @NonNull LinearLayout collabSettingsConferenceModeration,
      @NonNull TextView collabSettingsConferenceModerationText,
      @NonNull TextView collabSettingsConferenceOnMyBridge,
      @NonNull TextView collabSettingsJoinOptions,
      @NonNull LinearLayout collabSettingsMainContainer,
      @NonNull SwitchCompat collabSettingsMuteMicCheckbox, @NonNull View collabSettingsMuteMicDivider,
      @NonNull TextView collabSettingsMuteMicTxt,
      @NonNull SwitchCompat collabSettingsMuteSpeakerCheckbox,
      @NonNull TextView collabSettingsMuteSpeakerTxt,
      @NonNull TextView collabSettingsOverrunMinutes,
      @NonNull LinearLayout collabSettingsOverrunTime,
      @NonNull FrameLayout collabSettingsPinEntryContainer,
      @NonNull TextView collabSettingsPinEntryText,
      @NonNull ProgressBar collabSettingsProgressBar,
      @NonNull SwitchCompat collabSettingsRequirePinCheckbox,
      @NonNull View collabSettingsRequirePinDivider,
      @NonNull TextView collabSettingsRequirePinLabel,
      @NonNull TextView collabSettingsRequirePinTitle,
      @NonNull ToolbarLeftBinding screenToolbarLeft) {
    this.rootView = rootView;
    this.collabSettingsConferenceDivider = collabSettingsConferenceDivider;
    this.collabSettingsConferenceModeration = collabSettingsConferenceModeration;
    this.collabSettingsConferenceModerationText = collabSettingsConferenceModerationText;
    this.collabSettingsConferenceOnMyBridge = collabSettingsConferenceOnMyBridge;
    this.collabSettingsJoinOptions = collabSettingsJoinOptions;
    this.collabSettingsMainContainer = collabSettingsMainContainer;
    this.collabSettingsMuteMicCheckbox = collabSettingsMuteMicCheckbox;
    this.collabSettingsMuteMicDivider = collabSettingsMuteMicDivider;
    this.collabSettingsMuteMicTxt = collabSettingsMuteMicTxt;
    this.collabSettingsMuteSpeakerCheckbox = collabSettingsMuteSpeakerCheckbox;
    this.collabSettingsMuteSpeakerTxt = collabSettingsMuteSpeakerTxt;
    this.collabSettingsOverrunMinutes = collabSettingsOverrunMinutes;
    this.collabSettingsOverrunTime = collabSettingsOverrunTime;
    this.collabSettingsPinEntryContainer = collabSettingsPinEntryContainer;
    this.collabSettingsPinEntryText = collabSettingsPinEntryText;
    this.collabSettingsProgressBar = collabSettingsProgressBar;
    this.collabSettingsRequirePinCheckbox = collabSettingsRequirePinCheckbox;
    this.collabSettingsRequirePinDivider = collabSettingsRequirePinDivider;
    this.collabSettingsRequirePinLabel = collabSettingsRequirePinLabel;
    this.collabSettingsRequirePinTitle = collabSettingsRequirePinTitle;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a container
   * and must be added to a hierarchy by the caller.
   */
  @NonNull
  public static CollaborationSettingsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollaborationSettingsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params from the
    // parent while leaving the view detached. Attaching happens in the next step, so bind always
    // receives the layout's own root and not the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.collaboration_settings_screen, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollaborationSettingsScreenBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up; after a break it still names the view that was not
    // found, and the error message below relies on that.
    int id;
    // Each lookup breaks out of this labeled block on the first null, which skips construction and
    // falls through to the throw. Lookups run in field order, so only the first missing view in
    // that order is reported: with both the mute mic switch and the progress bar absent, the
    // message names collab_settings_mute_mic_checkbox.
    missingId: {
      id = R.id.collab_settings_conference_divider;
      // findViewById searches rootView and all its descendants, so views nested inside containers
      // such as the main container are still found.
      View collabSettingsConferenceDivider = rootView.findViewById(id);
      if (collabSettingsConferenceDivider == null) {
        break missingId;
      }

      id = R.id.collab_settings_conference_moderation;
      LinearLayout collabSettingsConferenceModeration = rootView.findViewById(id);
      if (collabSettingsConferenceModeration == null) {
        break missingId;
      }

      id = R.id.collab_settings_conference_moderation_text;
      TextView collabSettingsConferenceModerationText = rootView.findViewById(id);
      if (collabSettingsConferenceModerationText == null) {
        break missingId;
      }

      id = R.id.collab_settings_conference_on_my_bridge;
      TextView collabSettingsConferenceOnMyBridge = rootView.findViewById(id);
      if (collabSettingsConferenceOnMyBridge == null) {
        break missingId;
      }

      id = R.id.collab_settings_join_options;
      TextView collabSettingsJoinOptions = rootView.findViewById(id);
      if (collabSettingsJoinOptions == null) {
        break missingId;
      }

      id = R.id.collab_settings_main_container;
      LinearLayout collabSettingsMainContainer = rootView.findViewById(id);
      if (collabSettingsMainContainer == null) {
        break missingId;
      }

      id = R.id.collab_settings_mute_mic_checkbox;
      SwitchCompat collabSettingsMuteMicCheckbox = rootView.findViewById(id);
      if (collabSettingsMuteMicCheckbox == null) {
        break missingId;
      }

      id = R.id.collab_settings_mute_mic_divider;
      View collabSettingsMuteMicDivider = rootView.findViewById(id);
      if (collabSettingsMuteMicDivider == null) {
        break missingId;
      }

      id = R.id.collab_settings_mute_mic_txt;
      TextView collabSettingsMuteMicTxt = rootView.findViewById(id);
      if (collabSettingsMuteMicTxt == null) {
        break missingId;
      }

      id = R.id.collab_settings_mute_speaker_checkbox;
      SwitchCompat collabSettingsMuteSpeakerCheckbox = rootView.findViewById(id);
      if (collabSettingsMuteSpeakerCheckbox == null) {
        break missingId;
      }

      id = R.id.collab_settings_mute_speaker_txt;
      TextView collabSettingsMuteSpeakerTxt = rootView.findViewById(id);
      if (collabSettingsMuteSpeakerTxt == null) {
        break missingId;
      }

      id = R.id.collab_settings_overrun_minutes;
      TextView collabSettingsOverrunMinutes = rootView.findViewById(id);
      if (collabSettingsOverrunMinutes == null) {
        break missingId;
      }

      id = R.id.collab_settings_overrun_time;
      LinearLayout collabSettingsOverrunTime = rootView.findViewById(id);
      if (collabSettingsOverrunTime == null) {
        break missingId;
      }

      id = R.id.collab_settings_pin_entry_container;
      FrameLayout collabSettingsPinEntryContainer = rootView.findViewById(id);
      if (collabSettingsPinEntryContainer == null) {
        break missingId;
      }

      id = R.id.collab_settings_pin_entry_text;
      TextView collabSettingsPinEntryText = rootView.findViewById(id);
      if (collabSettingsPinEntryText == null) {
        break missingId;
      }

      id = R.id.collab_settings_progress_bar;
      ProgressBar collabSettingsProgressBar = rootView.findViewById(id);
      if (collabSettingsProgressBar == null) {
        break missingId;
      }

      id = R.id.collab_settings_require_pin_checkbox;
      SwitchCompat collabSettingsRequirePinCheckbox = rootView.findViewById(id);
      if (collabSettingsRequirePinCheckbox == null) {
        break missingId;
      }

      id = R.id.collab_settings_require_pin_divider;
      View collabSettingsRequirePinDivider = rootView.findViewById(id);
      if (collabSettingsRequirePinDivider == null) {
        break missingId;
      }

      id = R.id.collab_settings_require_pin_label;
      TextView collabSettingsRequirePinLabel = rootView.findViewById(id);
      if (collabSettingsRequirePinLabel == null) {
        break missingId;
      }

      id = R.id.collab_settings_require_pin_title;
      TextView collabSettingsRequirePinTitle = rootView.findViewById(id);
      if (collabSettingsRequirePinTitle == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      View screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }
      // Delegates the toolbar's own child lookups to ToolbarLeftBinding.bind; whatever it requires
      // of that view is checked there, not here.
      ToolbarLeftBinding binding_screenToolbarLeft = ToolbarLeftBinding.bind(screenToolbarLeft);

      // The cast requires the bound root to be a ScrollView; any other kind of view that happens
      // to contain all these IDs fails here with a ClassCastException.
      return new CollaborationSettingsScreenBinding((ScrollView) rootView,
          collabSettingsConferenceDivider, collabSettingsConferenceModeration,
          collabSettingsConferenceModerationText, collabSettingsConferenceOnMyBridge,
          collabSettingsJoinOptions, collabSettingsMainContainer, collabSettingsMuteMicCheckbox,
          collabSettingsMuteMicDivider, collabSettingsMuteMicTxt, collabSettingsMuteSpeakerCheckbox,
          collabSettingsMuteSpeakerTxt, collabSettingsOverrunMinutes, collabSettingsOverrunTime,
          collabSettingsPinEntryContainer, collabSettingsPinEntryText, collabSettingsProgressBar,
          collabSettingsRequirePinCheckbox, collabSettingsRequirePinDivider,
          collabSettingsRequirePinLabel, collabSettingsRequirePinTitle,
          binding_screenToolbarLeft);
    }
    // Reached only after a break. getResourceName turns the numeric ID into its full
    // package:type/entry name, so the message identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here makes a layout that lacks a required view fail at binding time, instead of
    // leaving a null field for later code to trip over.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
