/*
 * Wraps an inflated call_activity_video_screen_control_dots view tree in an object with typed
 * references to its LinearLayout root and nine named views. The inflate overloads lead to bind,
 * which finds eight views by id and reuses the root itself as the ninth, then hands them all to
 * the private constructor. If a found view's type differs from its field, the assignment throws a
 * ClassCastException rather than the missing-view error.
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

import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView;
import com.lanvino.voip.R;

public final class CallActivityVideoScreenControlDotsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TwoStateImageView buttonVideoMute;

  @NonNull
  public final FrameLayout buttonVideoMuteVccsContainer;

  @NonNull
  public final ImageView buttonVideoMuteVccsIcon;

  @NonNull
  public final ImageView buttonVideoMuteVccsOverlay;

  @NonNull
  public final ImageView callScreenCameraFrontBack;

  @NonNull
  public final TwoStateImageView callScreenLocalVideoToggle;

  @NonNull
  public final TwoStateImageView callScreenSendVideoToggle;

  /**
   * This field and rootView refer to the same view object, since bind stores the root in both.
   */
  @NonNull
  public final LinearLayout videoScreenFooterContainer;

  @NonNull
  public final ImageView videoScreenHangup;

  private CallActivityVideoScreenControlDotsBinding(@NonNull LinearLayout rootView,
      @NonNull TwoStateImageView buttonVideoMute,
      @NonNull FrameLayout buttonVideoMuteVccsContainer,
      @NonNull ImageView buttonVideoMuteVccsIcon, @NonNull ImageView buttonVideoMuteVccsOverlay,
      @NonNull ImageView callScreenCameraFrontBack,
      @NonNull TwoStateImageView callScreenLocalVideoToggle,
      @NonNull TwoStateImageView callScreenSendVideoToggle,
      @NonNull LinearLayout videoScreenFooterContainer, @NonNull ImageView videoScreenHangup) {
    this.rootView = rootView;
    this.buttonVideoMute = buttonVideoMute;
    this.buttonVideoMuteVccsContainer = buttonVideoMuteVccsContainer;
    this.buttonVideoMuteVccsIcon = buttonVideoMuteVccsIcon;
    this.buttonVideoMuteVccsOverlay = buttonVideoMuteVccsOverlay;
    this.callScreenCameraFrontBack = callScreenCameraFrontBack;
    this.callScreenLocalVideoToggle = callScreenLocalVideoToggle;
    this.callScreenSendVideoToggle = callScreenSendVideoToggle;
    this.videoScreenFooterContainer = videoScreenFooterContainer;
    this.videoScreenHangup = videoScreenHangup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallActivityVideoScreenControlDotsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The root is inflated without a container, so it gets no layout params from one and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallActivityVideoScreenControlDotsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating so the inflater hands back the inflated root, not
    // the parent. The parent still lets the inflater build the root's layout params.
    View root = inflater.inflate(R.layout.call_activity_video_screen_control_dots, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallActivityVideoScreenControlDotsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error thrown below.
    int id;
    // Lookups run in the order below and id holds the one just tried, so the reported id is always
    // the first view not found.
    missingId: {
      id = R.id.button_video_mute;
      TwoStateImageView buttonVideoMute = rootView.findViewById(id);
      if (buttonVideoMute == null) {
        break missingId;
      }

      id = R.id.button_video_mute_vccs_container;
      FrameLayout buttonVideoMuteVccsContainer = rootView.findViewById(id);
      if (buttonVideoMuteVccsContainer == null) {
        break missingId;
      }

      id = R.id.button_video_mute_vccs_icon;
      ImageView buttonVideoMuteVccsIcon = rootView.findViewById(id);
      if (buttonVideoMuteVccsIcon == null) {
        break missingId;
      }

      id = R.id.button_video_mute_vccs_overlay;
      ImageView buttonVideoMuteVccsOverlay = rootView.findViewById(id);
      if (buttonVideoMuteVccsOverlay == null) {
        break missingId;
      }

      id = R.id.call_screen_camera_front_back;
      ImageView callScreenCameraFrontBack = rootView.findViewById(id);
      if (callScreenCameraFrontBack == null) {
        break missingId;
      }

      id = R.id.call_screen_local_video_toggle;
      TwoStateImageView callScreenLocalVideoToggle = rootView.findViewById(id);
      if (callScreenLocalVideoToggle == null) {
        break missingId;
      }

      id = R.id.call_screen_send_video_toggle;
      TwoStateImageView callScreenSendVideoToggle = rootView.findViewById(id);
      if (callScreenSendVideoToggle == null) {
        break missingId;
      }

      // The footer container is the root view, so no lookup can fail here and id is left
      // unchanged. The cast throws if the root is not a LinearLayout.
      LinearLayout videoScreenFooterContainer = (LinearLayout) rootView;

      id = R.id.video_screen_hangup;
      ImageView videoScreenHangup = rootView.findViewById(id);
      if (videoScreenHangup == null) {
        break missingId;
      }

      // Reached only when all eight lookups have succeeded.
      return new CallActivityVideoScreenControlDotsBinding((LinearLayout) rootView, buttonVideoMute,
          buttonVideoMuteVccsContainer, buttonVideoMuteVccsIcon, buttonVideoMuteVccsOverlay,
          callScreenCameraFrontBack, callScreenLocalVideoToggle, callScreenSendVideoToggle,
          videoScreenFooterContainer, videoScreenHangup);
    }
    // For example, if every view up to call_screen_local_video_toggle is found but
    // call_screen_send_video_toggle is not, id holds that id and the message ends with its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
