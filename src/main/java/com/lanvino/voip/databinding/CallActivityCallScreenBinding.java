/*
 * Gives typed access to every control of the call screen. Three of its sections are wrapped as
 * nested bindings: the control panel, the info bars and the top title bar. The other thirteen
 * entries are direct view references: the answer view, footer, hangup, swap, voicemail, voice-push
 * container, three button groups and four overlay controls. inflate builds
 * R.layout.call_activity_call_screen, attaches it to the parent only when asked, and hands the
 * root to bind. bind checks all sixteen ids in a fixed order and throws a NullPointerException
 * naming the first one missing. The root is kept as a plain View, so any root class is accepted.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.answer.AnswerView;
import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView;
import com.lanvino.voip.R;

public final class CallActivityCallScreenBinding implements ViewBinding {
  /**
   * Typed as View and never cast in bind, so unlike sibling bindings this one does not fail on the
   * root's class.
   */
  @NonNull
  private final View rootView;

  /**
   * Three fields are nested bindings: this one, callInfoBarsMerge and phoneCallScreenTopBarLayout.
   * Each is built from the view found at its id, so its inner views are reached through it.
   */
  @NonNull
  public final CallControlPanelBinding callControlPanelLayout;

  @NonNull
  public final CallInfoBarsMergeBinding callInfoBarsMerge;

  @NonNull
  public final AnswerView callScreenAnswerView;

  @NonNull
  public final LinearLayout callScreenFooterContainer;

  @NonNull
  public final ImageView callScreenHangup;

  @NonNull
  public final ImageView callScreenSwap;

  @NonNull
  public final ImageView callScreenVoiceMail;

  @NonNull
  public final RelativeLayout callScreenVoicePushContainer;

  @NonNull
  public final LinearLayoutCompat centerButtons;

  @NonNull
  public final LinearLayoutCompat leftButtons;

  /**
   * A custom view class. If the view at this id is of another class, the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final TwoStateImageView overlayButtonMuteVccs;

  @NonNull
  public final FrameLayout overlayButtonSpeakerMute;

  @NonNull
  public final ImageView overlayOutputButton;

  @NonNull
  public final ImageView overlaySpeakerMuted;

  @NonNull
  public final PhoneCallTitleBarBinding phoneCallScreenTopBarLayout;

  @NonNull
  public final LinearLayoutCompat rightButtons;

  private CallActivityCallScreenBinding(@NonNull View rootView,
      @NonNull CallControlPanelBinding callControlPanelLayout,
      @NonNull CallInfoBarsMergeBinding callInfoBarsMerge,
      @NonNull AnswerView callScreenAnswerView,
      @NonNull LinearLayout callScreenFooterContainer, @NonNull ImageView callScreenHangup,
      @NonNull ImageView callScreenSwap, @NonNull ImageView callScreenVoiceMail,
      @NonNull RelativeLayout callScreenVoicePushContainer,
      @NonNull LinearLayoutCompat centerButtons, @NonNull LinearLayoutCompat leftButtons,
      @NonNull TwoStateImageView overlayButtonMuteVccs,
      @NonNull FrameLayout overlayButtonSpeakerMute, @NonNull ImageView overlayOutputButton,
      @NonNull ImageView overlaySpeakerMuted,
      @NonNull PhoneCallTitleBarBinding phoneCallScreenTopBarLayout,
      @NonNull LinearLayoutCompat rightButtons) {
    this.rootView = rootView;
    this.callControlPanelLayout = callControlPanelLayout;
    this.callInfoBarsMerge = callInfoBarsMerge;
    this.callScreenAnswerView = callScreenAnswerView;
    this.callScreenFooterContainer = callScreenFooterContainer;
    this.callScreenHangup = callScreenHangup;
    this.callScreenSwap = callScreenSwap;
    this.callScreenVoiceMail = callScreenVoiceMail;
    this.callScreenVoicePushContainer = callScreenVoicePushContainer;
    this.centerButtons = centerButtons;
    this.leftButtons = leftButtons;
    this.overlayButtonMuteVccs = overlayButtonMuteVccs;
    this.overlayButtonSpeakerMute = overlayButtonSpeakerMute;
    this.overlayOutputButton = overlayOutputButton;
    this.overlaySpeakerMuted = overlaySpeakerMuted;
    this.phoneCallScreenTopBarLayout = phoneCallScreenTopBarLayout;
    this.rightButtons = rightButtons;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CallActivityCallScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallActivityCallScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; addView below does the attaching,
    // so a null parent is fine when attachToParent is false.
    View root = inflater.inflate(R.layout.call_activity_call_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallActivityCallScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The lookups run in a fixed order, and the first null breaks out with id set to that lookup.
    // If both call_screen_hangup and right_buttons are absent, the break happens at
    // call_screen_hangup, and only that name reaches the exception.
    missingId: {
      id = R.id.call_control_panel_layout;
      View callControlPanelLayout = rootView.findViewById(id);
      if (callControlPanelLayout == null) {
        break missingId;
      }
      // The nested bind runs right after its own lookup, before the later ids are checked. A
      // failure inside it therefore surfaces ahead of any missing view further down the list.
      CallControlPanelBinding binding_callControlPanelLayout = CallControlPanelBinding.bind(callControlPanelLayout);

      id = R.id.call_info_bars_merge;
      View callInfoBarsMerge = rootView.findViewById(id);
      if (callInfoBarsMerge == null) {
        break missingId;
      }
      CallInfoBarsMergeBinding binding_callInfoBarsMerge = CallInfoBarsMergeBinding.bind(callInfoBarsMerge);

      id = R.id.call_screen_answer_view;
      // findViewById infers the target type from this declaration. A view of an unrelated class at
      // this id throws ClassCastException here, not the missing-view error.
      AnswerView callScreenAnswerView = rootView.findViewById(id);
      if (callScreenAnswerView == null) {
        break missingId;
      }

      id = R.id.call_screen_footer_container;
      LinearLayout callScreenFooterContainer = rootView.findViewById(id);
      if (callScreenFooterContainer == null) {
        break missingId;
      }

      id = R.id.call_screen_hangup;
      ImageView callScreenHangup = rootView.findViewById(id);
      if (callScreenHangup == null) {
        break missingId;
      }

      id = R.id.call_screen_swap;
      ImageView callScreenSwap = rootView.findViewById(id);
      if (callScreenSwap == null) {
        break missingId;
      }

      id = R.id.call_screen_voice_mail;
      ImageView callScreenVoiceMail = rootView.findViewById(id);
      if (callScreenVoiceMail == null) {
        break missingId;
      }

      id = R.id.call_screen_voice_push_container;
      RelativeLayout callScreenVoicePushContainer = rootView.findViewById(id);
      if (callScreenVoicePushContainer == null) {
        break missingId;
      }

      id = R.id.center_buttons;
      LinearLayoutCompat centerButtons = rootView.findViewById(id);
      if (centerButtons == null) {
        break missingId;
      }

      id = R.id.left_buttons;
      LinearLayoutCompat leftButtons = rootView.findViewById(id);
      if (leftButtons == null) {
        break missingId;
      }

      // Same check as the others; mute and speaker controls are each required, even though a
      // caller may never show them.
      id = R.id.overlay_button_mute_vccs;
      TwoStateImageView overlayButtonMuteVccs = rootView.findViewById(id);
      if (overlayButtonMuteVccs == null) {
        break missingId;
      }

      id = R.id.overlay_button_speaker_mute;
      FrameLayout overlayButtonSpeakerMute = rootView.findViewById(id);
      if (overlayButtonSpeakerMute == null) {
        break missingId;
      }

      id = R.id.overlay_output_button;
      ImageView overlayOutputButton = rootView.findViewById(id);
      if (overlayOutputButton == null) {
        break missingId;
      }

      id = R.id.overlay_speaker_muted;
      ImageView overlaySpeakerMuted = rootView.findViewById(id);
      if (overlaySpeakerMuted == null) {
        break missingId;
      }

      // Found as a plain View because the nested PhoneCallTitleBarBinding types its contents.
      id = R.id.phone_call_screen_top_bar_layout;
      View phoneCallScreenTopBarLayout = rootView.findViewById(id);
      if (phoneCallScreenTopBarLayout == null) {
        break missingId;
      }
      // The last nested binding; it is built before right_buttons is checked, so a failure here
      // hides a missing right_buttons.
      PhoneCallTitleBarBinding binding_phoneCallScreenTopBarLayout = PhoneCallTitleBarBinding.bind(phoneCallScreenTopBarLayout);

      id = R.id.right_buttons;
      LinearLayoutCompat rightButtons = rootView.findViewById(id);
      if (rightButtons == null) {
        break missingId;
      }

      // rootView is passed without a cast, matching the View-typed field.
      return new CallActivityCallScreenBinding(rootView, binding_callControlPanelLayout,
          binding_callInfoBarsMerge, callScreenAnswerView, callScreenFooterContainer,
          callScreenHangup, callScreenSwap, callScreenVoiceMail, callScreenVoicePushContainer,
          centerButtons, leftButtons, overlayButtonMuteVccs, overlayButtonSpeakerMute,
          overlayOutputButton, overlaySpeakerMuted, binding_phoneCallScreenTopBarLayout,
          rightButtons);
    }
    // Reached only through a break, after id has been set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
