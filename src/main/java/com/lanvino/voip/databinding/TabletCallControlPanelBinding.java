/*
 * Binds the tablet_call_control_panel layout, a LinearLayout of call controls: add call, record,
 * hold, mute, camera switch, video send toggle, DTMF, menu, output and padlock, plus the frames
 * and layered images of the record and mute vccs variants. bind looks up fifteen children by ID in
 * a fixed order, stops at the first missing one and throws a NullPointerException naming it;
 * otherwise it builds the binding. The root is stored twice, as rootView and as
 * tabletControlPanel.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.BlinkImageView;
import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView;
import com.lanvino.voip.R;

public final class TabletCallControlPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addCallButton;

  /**
   * This frame and the inner and outer record images below are each found by ID anywhere under the
   * root. bind does not check that the images sit inside this frame; that nesting depends only on
   * the layout.
   */
  @NonNull
  public final FrameLayout buttonCallRecordVccsContainer;

  @NonNull
  public final BlinkImageView buttonCallRecordVccsInner;

  @NonNull
  public final ImageView buttonCallRecordVccsOuter;

  @NonNull
  public final TwoStateImageView buttonHold;

  @NonNull
  public final TwoStateImageView buttonMute;

  /**
   * Like the record frame, this mute frame is looked up independently of its icon and overlay
   * images.
   */
  @NonNull
  public final FrameLayout buttonMuteVccsContainer;

  @NonNull
  public final ImageView buttonMuteVccsIcon;

  @NonNull
  public final ImageView buttonMuteVccsOverlay;

  @NonNull
  public final ImageView callScreenCameraFrontBack;

  @NonNull
  public final TwoStateImageView callScreenSendVideoToggle;

  @NonNull
  public final ImageView dtmfButton;

  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final ImageView outputButton;

  @NonNull
  public final ImageView padlockButton;

  /**
   * Alias of rootView. bind assigns the cast root here rather than looking up a child ID, so both
   * fields always refer to the same LinearLayout.
   */
  @NonNull
  public final LinearLayout tabletControlPanel;

  /**
   * Private, so instances come only from bind, once all fifteen children were found.
   */
  private TabletCallControlPanelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addCallButton, @NonNull FrameLayout buttonCallRecordVccsContainer,
      @NonNull BlinkImageView buttonCallRecordVccsInner,
      @NonNull ImageView buttonCallRecordVccsOuter, @NonNull TwoStateImageView buttonHold,
      @NonNull TwoStateImageView buttonMute, @NonNull FrameLayout buttonMuteVccsContainer,
      @NonNull ImageView buttonMuteVccsIcon, @NonNull ImageView buttonMuteVccsOverlay,
      @NonNull ImageView callScreenCameraFrontBack,
      @NonNull TwoStateImageView callScreenSendVideoToggle, @NonNull ImageView dtmfButton,
      @NonNull ImageView menuButton, @NonNull ImageView outputButton,
      @NonNull ImageView padlockButton, @NonNull LinearLayout tabletControlPanel) {
    this.rootView = rootView;
    this.addCallButton = addCallButton;
    this.buttonCallRecordVccsContainer = buttonCallRecordVccsContainer;
    this.buttonCallRecordVccsInner = buttonCallRecordVccsInner;
    this.buttonCallRecordVccsOuter = buttonCallRecordVccsOuter;
    this.buttonHold = buttonHold;
    this.buttonMute = buttonMute;
    this.buttonMuteVccsContainer = buttonMuteVccsContainer;
    this.buttonMuteVccsIcon = buttonMuteVccsIcon;
    this.buttonMuteVccsOverlay = buttonMuteVccsOverlay;
    this.callScreenCameraFrontBack = callScreenCameraFrontBack;
    this.callScreenSendVideoToggle = callScreenSendVideoToggle;
    this.dtmfButton = dtmfButton;
    this.menuButton = menuButton;
    this.outputButton = outputButton;
    this.padlockButton = padlockButton;
    this.tabletControlPanel = tabletControlPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletCallControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabletCallControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams for the root; attaching is done below. attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.tablet_call_control_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabletCallControlPanelBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported by its ID.
    int id;
    // id is set before each lookup, so a break leaves the failing ID in it. For example, if only
    // button_mute_vccs_icon is absent, the first seven lookups succeed, id holds the icon's ID
    // when the break fires, the exception names that ID, and the seven lookups after it are never
    // attempted.
    missingId: {
      id = R.id.add_call_button;
      ImageView addCallButton = rootView.findViewById(id);
      if (addCallButton == null) {
        break missingId;
      }

      id = R.id.button_call_record_vccs_container;
      FrameLayout buttonCallRecordVccsContainer = rootView.findViewById(id);
      if (buttonCallRecordVccsContainer == null) {
        break missingId;
      }

      id = R.id.button_call_record_vccs_inner;
      // The generic findViewById casts on assignment, so a view with this ID that is not a
      // BlinkImageView throws ClassCastException rather than being reported as missing.
      BlinkImageView buttonCallRecordVccsInner = rootView.findViewById(id);
      if (buttonCallRecordVccsInner == null) {
        break missingId;
      }

      id = R.id.button_call_record_vccs_outer;
      ImageView buttonCallRecordVccsOuter = rootView.findViewById(id);
      if (buttonCallRecordVccsOuter == null) {
        break missingId;
      }

      id = R.id.button_hold;
      TwoStateImageView buttonHold = rootView.findViewById(id);
      if (buttonHold == null) {
        break missingId;
      }

      id = R.id.button_mute;
      TwoStateImageView buttonMute = rootView.findViewById(id);
      if (buttonMute == null) {
        break missingId;
      }

      id = R.id.button_mute_vccs_container;
      FrameLayout buttonMuteVccsContainer = rootView.findViewById(id);
      if (buttonMuteVccsContainer == null) {
        break missingId;
      }

      id = R.id.button_mute_vccs_icon;
      ImageView buttonMuteVccsIcon = rootView.findViewById(id);
      if (buttonMuteVccsIcon == null) {
        break missingId;
      }

      id = R.id.button_mute_vccs_overlay;
      ImageView buttonMuteVccsOverlay = rootView.findViewById(id);
      if (buttonMuteVccsOverlay == null) {
        break missingId;
      }

      id = R.id.call_screen_camera_front_back;
      ImageView callScreenCameraFrontBack = rootView.findViewById(id);
      if (callScreenCameraFrontBack == null) {
        break missingId;
      }

      id = R.id.call_screen_send_video_toggle;
      TwoStateImageView callScreenSendVideoToggle = rootView.findViewById(id);
      if (callScreenSendVideoToggle == null) {
        break missingId;
      }

      id = R.id.dtmf_button;
      ImageView dtmfButton = rootView.findViewById(id);
      if (dtmfButton == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageView menuButton = rootView.findViewById(id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.output_button;
      ImageView outputButton = rootView.findViewById(id);
      if (outputButton == null) {
        break missingId;
      }

      id = R.id.padlock_button;
      ImageView padlockButton = rootView.findViewById(id);
      if (padlockButton == null) {
        break missingId;
      }

      // The root is the panel itself, so there is no lookup or null check. A root that is not a
      // LinearLayout throws ClassCastException here, only after all fifteen lookups succeeded.
      LinearLayout tabletControlPanel = (LinearLayout) rootView;

      // rootView is cast a second time for the root field. Both casts give the same object as
      // tabletControlPanel.
      return new TabletCallControlPanelBinding((LinearLayout) rootView, addCallButton,
          buttonCallRecordVccsContainer, buttonCallRecordVccsInner, buttonCallRecordVccsOuter,
          buttonHold, buttonMute, buttonMuteVccsContainer, buttonMuteVccsIcon,
          buttonMuteVccsOverlay, callScreenCameraFrontBack, callScreenSendVideoToggle, dtmfButton,
          menuButton, outputButton, padlockButton, tabletControlPanel);
    }
    // getResourceName turns the ID left in id into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
