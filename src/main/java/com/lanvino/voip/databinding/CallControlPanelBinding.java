/*
 * Wraps an inflated call_control_panel view tree in an object with typed references to its
 * LinearLayout root and eighteen named views, among them TwoStateImageView and BlinkImageView
 * types. The inflate overloads lead to bind, which finds seventeen views by id and uses the root
 * itself for callControlPanelLayout, then passes all of them to the private constructor. A bound
 * instance therefore never has a null field. If the layout lacks any of the ids, or holds one
 * under another type, bind throws instead.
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

public final class CallControlPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addCallButton;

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

  @NonNull
  public final FrameLayout buttonMuteVccsContainer;

  @NonNull
  public final ImageView buttonMuteVccsIcon;

  @NonNull
  public final ImageView buttonMuteVccsOverlay;

  /**
   * Same object as rootView, since bind stores the root in both.
   */
  @NonNull
  public final LinearLayout callControlPanelLayout;

  @NonNull
  public final ImageView dtmfButton;

  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final ImageView mergeCallButton;

  @NonNull
  public final ImageView outputButton;

  @NonNull
  public final FrameLayout outputButtonSpeaker;

  @NonNull
  public final ImageView padlockButton;

  @NonNull
  public final ImageView speakerMuted;

  @NonNull
  public final ImageView splitCallButton;

  /**
   * The argument order must match the single call in bind. Several neighbouring parameters share a
   * type, so swapping them would still compile and bind the wrong views.
   */
  private CallControlPanelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addCallButton,
      @NonNull FrameLayout buttonCallRecordVccsContainer,
      @NonNull BlinkImageView buttonCallRecordVccsInner,
      @NonNull ImageView buttonCallRecordVccsOuter, @NonNull TwoStateImageView buttonHold,
      @NonNull TwoStateImageView buttonMute, @NonNull FrameLayout buttonMuteVccsContainer,
      @NonNull ImageView buttonMuteVccsIcon, @NonNull ImageView buttonMuteVccsOverlay,
      @NonNull LinearLayout callControlPanelLayout, @NonNull ImageView dtmfButton,
      @NonNull ImageView menuButton, @NonNull ImageView mergeCallButton,
      @NonNull ImageView outputButton, @NonNull FrameLayout outputButtonSpeaker,
      @NonNull ImageView padlockButton, @NonNull ImageView speakerMuted,
      @NonNull ImageView splitCallButton) {
    // Every field is final and set once here, so the references stay fixed for the life of the
    // binding even if the views later leave the tree.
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
    this.callControlPanelLayout = callControlPanelLayout;
    this.dtmfButton = dtmfButton;
    this.menuButton = menuButton;
    this.mergeCallButton = mergeCallButton;
    this.outputButton = outputButton;
    this.outputButtonSpeaker = outputButtonSpeaker;
    this.padlockButton = padlockButton;
    this.speakerMuted = speakerMuted;
    this.splitCallButton = splitCallButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root stays detached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the inflater returns the inflated root. The parent only
    // supplies layout params here, and attaching happens below.
    View root = inflater.inflate(R.layout.call_control_panel, parent, false);
    // Needs a non-null parent when true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds these ids, not only one that came from inflate, as long
   * as the view itself is a LinearLayout.
   */
  @NonNull
  public static CallControlPanelBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error thrown below.
    int id;
    // id tracks the lookup in progress, so a break leaves it naming the first missing view in the
    // order below.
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
      // Because the target is a BlinkImageView, a view of any other type under this id throws a
      // ClassCastException, not the missing-view error.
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

      // No lookup here, so id still holds button_mute_vccs_overlay's id. That does no harm,
      // because every later step sets id before it can break.
      LinearLayout callControlPanelLayout = (LinearLayout) rootView;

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

      id = R.id.merge_call_button;
      ImageView mergeCallButton = rootView.findViewById(id);
      if (mergeCallButton == null) {
        break missingId;
      }

      id = R.id.output_button;
      ImageView outputButton = rootView.findViewById(id);
      if (outputButton == null) {
        break missingId;
      }

      id = R.id.output_button_speaker;
      FrameLayout outputButtonSpeaker = rootView.findViewById(id);
      if (outputButtonSpeaker == null) {
        break missingId;
      }

      id = R.id.padlock_button;
      ImageView padlockButton = rootView.findViewById(id);
      if (padlockButton == null) {
        break missingId;
      }

      id = R.id.speaker_muted;
      ImageView speakerMuted = rootView.findViewById(id);
      if (speakerMuted == null) {
        break missingId;
      }

      id = R.id.split_call_button;
      ImageView splitCallButton = rootView.findViewById(id);
      if (splitCallButton == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed. The cast throws if the root is not a
      // LinearLayout.
      return new CallControlPanelBinding((LinearLayout) rootView, addCallButton,
          buttonCallRecordVccsContainer, buttonCallRecordVccsInner, buttonCallRecordVccsOuter,
          buttonHold, buttonMute, buttonMuteVccsContainer, buttonMuteVccsIcon, buttonMuteVccsOverlay,
          callControlPanelLayout, dtmfButton, menuButton, mergeCallButton, outputButton,
          outputButtonSpeaker, padlockButton, speakerMuted, splitCallButton);
    }
    // For example, if dtmf_button is absent, id holds R.id.dtmf_button and the message is the
    // fixed text followed by dtmf_button's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
