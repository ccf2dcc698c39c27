/*
 * Binds the views of the call_activity_coordinator_tablet layout, whose root is a LinearLayout, to
 * typed fields. It follows the same flow as CallActivityCoordinatorBinding: both inflate overloads
 * inflate the layout and end in bind. bind looks up every required id in alphabetical order of id
 * name and delegates the call_screen_header include to CallScreenWideHeaderBinding. It constructs
 * the object only if nothing was missing. The first missing id stops the lookups and raises a
 * NullPointerException naming that id, so when several are missing only the earliest in this order
 * is reported. Unlike the other coordinator binding, no field here refers to the root itself.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.BlinkImageView;
import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView;
import com.lanvino.voip.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Every public field is final and non-null, so code holding an instance can use any of these views
 * without null checks; instances come only from bind.
 */
public final class CallActivityCoordinatorTabletBinding implements ViewBinding {
  /**
   * Reachable only through getRoot; bind casts the given view to LinearLayout, so a root of any
   * other type fails with ClassCastException, and only after all lookups have passed.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The seven activity_vccs_minibar_part fields are the first lookups in bind, so a layout missing
   * any of them is reported before anything else is checked.
   */
  @NonNull
  public final TextView activityVccsMinibarPartAdded;

  @NonNull
  public final FrameLayout activityVccsMinibarPartContainer;

  @NonNull
  public final ImageView activityVccsMinibarPartIcon;

  /**
   * Typed as BlinkImageView, so the view under this id must be that class or a subclass; a plain
   * ImageView there would throw ClassCastException at its assignment in bind.
   */
  @NonNull
  public final BlinkImageView activityVccsMinibarPartRecording;

  @NonNull
  public final ImageView activityVccsMinibarPartRecordingIconOuter;

  @NonNull
  public final TextView activityVccsMinibarPartRemoved;

  @NonNull
  public final ImageView activityVccsMinibarPartSelection;

  /**
   * An androidx DrawerLayout that is found by id inside the root rather than being the root
   * itself, so the drawer sits somewhere below the LinearLayout.
   */
  @NonNull
  public final DrawerLayout callActivityDrawer;

  @NonNull
  public final FrameLayout callActivityMainContainer;

  /**
   * A RelativeLayout; the IM container, icon, selection, new-count and toggles fields that follow
   * use ids with the call_activity_minibar prefix and are looked up directly after it.
   */
  @NonNull
  public final RelativeLayout callActivityMinibar;

  @NonNull
  public final FrameLayout callActivityMinibarImContainer;

  @NonNull
  public final ImageView callActivityMinibarImIcon;

  @NonNull
  public final ImageView callActivityMinibarImSelection;

  @NonNull
  public final TextView callActivityMinibarNewImCount;

  @NonNull
  public final LinearLayout callActivityMinibarTogglesContainer;

  @NonNull
  public final FrameLayout callActivityNavigationContainer;

  @NonNull
  public final LinearLayout callScreenFooterContainer;

  @NonNull
  public final ImageView callScreenHangup;

  /**
   * A nested binding for the call_screen_header include rather than a view; the header's views are
   * reached through CallScreenWideHeaderBinding's own fields, not through this class.
   */
  @NonNull
  public final CallScreenWideHeaderBinding callScreenHeader;

  /**
   * Comes from the de.hdodenhof circleimageview library; the layout must declare that class under
   * this id for the typed lookup in bind to succeed.
   */
  @NonNull
  public final CircleImageView callScreenIncomingAvatar;

  /**
   * Together with the avatar above, the call_screen_incoming fields form one consecutive run of
   * lookups in bind, and bind treats none of them as optional.
   */
  @NonNull
  public final ImageView callScreenIncomingCollapse;

  @NonNull
  public final LinearLayout callScreenIncomingContainer;

  @NonNull
  public final LinearLayout callScreenIncomingContentWrapper;

  @NonNull
  public final TextView callScreenIncomingDisplayName;

  @NonNull
  public final ImageView callScreenIncomingPopupAnswer;

  @NonNull
  public final ImageView callScreenIncomingPopupDecline;

  @NonNull
  public final TextView callScreenIncomingStatusAccount;

  /**
   * This and the remote video and screenshare toggles use TwoStateImageView, the same class
   * CallActivityCoordinatorBinding uses for its page indicator.
   */
  @NonNull
  public final TwoStateImageView callScreenLocalVideoToggle;

  @NonNull
  public final ImageView callScreenQuickResponse;

  @NonNull
  public final TwoStateImageView callScreenRemoteVideoToggle;

  @NonNull
  public final TwoStateImageView callScreenScreenshareToggle;

  @NonNull
  public final ImageView callScreenSwap;

  @NonNull
  public final ImageView callScreenVoiceMail;

  @NonNull
  public final LinearLayout callScreenVoicePushContainer;

  /**
   * merge_call_button and split_call_button sort last by id name, so they are the final lookups in
   * bind and are reached only after every other view was found.
   */
  @NonNull
  public final ImageView mergeCallButton;

  @NonNull
  public final ImageView splitCallButton;

  /**
   * Receives exactly the values bind resolved, in field-declaration order; the header argument is
   * the already-built nested binding, not its root view.
   */
  private CallActivityCoordinatorTabletBinding(@NonNull LinearLayout rootView,
      @NonNull TextView activityVccsMinibarPartAdded,
      @NonNull FrameLayout activityVccsMinibarPartContainer,
      @NonNull ImageView activityVccsMinibarPartIcon,
      @NonNull BlinkImageView activityVccsMinibarPartRecording,
      @NonNull ImageView activityVccsMinibarPartRecordingIconOuter,
      @NonNull TextView activityVccsMinibarPartRemoved,
      @NonNull ImageView activityVccsMinibarPartSelection,
      @NonNull DrawerLayout callActivityDrawer,
      @NonNull FrameLayout callActivityMainContainer, @NonNull RelativeLayout callActivityMinibar,
      @NonNull FrameLayout callActivityMinibarImContainer, @NonNull ImageView callActivityMinibarImIcon,
      @NonNull ImageView callActivityMinibarImSelection,
      @NonNull TextView callActivityMinibarNewImCount,
      @NonNull LinearLayout callActivityMinibarTogglesContainer,
      @NonNull FrameLayout callActivityNavigationContainer,
      @NonNull LinearLayout callScreenFooterContainer, @NonNull ImageView callScreenHangup,
      @NonNull CallScreenWideHeaderBinding callScreenHeader,
      @NonNull CircleImageView callScreenIncomingAvatar,
      @NonNull ImageView callScreenIncomingCollapse,
      @NonNull LinearLayout callScreenIncomingContainer,
      @NonNull LinearLayout callScreenIncomingContentWrapper,
      @NonNull TextView callScreenIncomingDisplayName,
      @NonNull ImageView callScreenIncomingPopupAnswer,
      @NonNull ImageView callScreenIncomingPopupDecline,
      @NonNull TextView callScreenIncomingStatusAccount,
      @NonNull TwoStateImageView callScreenLocalVideoToggle,
      @NonNull ImageView callScreenQuickResponse,
      @NonNull TwoStateImageView callScreenRemoteVideoToggle,
      @NonNull TwoStateImageView callScreenScreenshareToggle, @NonNull ImageView callScreenSwap,
      @NonNull ImageView callScreenVoiceMail,
      @NonNull LinearLayout callScreenVoicePushContainer,
      @NonNull ImageView mergeCallButton, @NonNull ImageView splitCallButton) {
    this.rootView = rootView;
    this.activityVccsMinibarPartAdded = activityVccsMinibarPartAdded;
    this.activityVccsMinibarPartContainer = activityVccsMinibarPartContainer;
    this.activityVccsMinibarPartIcon = activityVccsMinibarPartIcon;
    this.activityVccsMinibarPartRecording = activityVccsMinibarPartRecording;
    this.activityVccsMinibarPartRecordingIconOuter = activityVccsMinibarPartRecordingIconOuter;
    this.activityVccsMinibarPartRemoved = activityVccsMinibarPartRemoved;
    this.activityVccsMinibarPartSelection = activityVccsMinibarPartSelection;
    this.callActivityDrawer = callActivityDrawer;
    this.callActivityMainContainer = callActivityMainContainer;
    this.callActivityMinibar = callActivityMinibar;
    this.callActivityMinibarImContainer = callActivityMinibarImContainer;
    this.callActivityMinibarImIcon = callActivityMinibarImIcon;
    this.callActivityMinibarImSelection = callActivityMinibarImSelection;
    this.callActivityMinibarNewImCount = callActivityMinibarNewImCount;
    this.callActivityMinibarTogglesContainer = callActivityMinibarTogglesContainer;
    this.callActivityNavigationContainer = callActivityNavigationContainer;
    this.callScreenFooterContainer = callScreenFooterContainer;
    this.callScreenHangup = callScreenHangup;
    this.callScreenHeader = callScreenHeader;
    this.callScreenIncomingAvatar = callScreenIncomingAvatar;
    this.callScreenIncomingCollapse = callScreenIncomingCollapse;
    this.callScreenIncomingContainer = callScreenIncomingContainer;
    this.callScreenIncomingContentWrapper = callScreenIncomingContentWrapper;
    this.callScreenIncomingDisplayName = callScreenIncomingDisplayName;
    this.callScreenIncomingPopupAnswer = callScreenIncomingPopupAnswer;
    this.callScreenIncomingPopupDecline = callScreenIncomingPopupDecline;
    this.callScreenIncomingStatusAccount = callScreenIncomingStatusAccount;
    this.callScreenLocalVideoToggle = callScreenLocalVideoToggle;
    this.callScreenQuickResponse = callScreenQuickResponse;
    this.callScreenRemoteVideoToggle = callScreenRemoteVideoToggle;
    this.callScreenScreenshareToggle = callScreenScreenshareToggle;
    this.callScreenSwap = callScreenSwap;
    this.callScreenVoiceMail = callScreenVoiceMail;
    this.callScreenVoicePushContainer = callScreenVoicePushContainer;
    this.mergeCallButton = mergeCallButton;
    this.splitCallButton = splitCallButton;
  }

  /**
   * ViewBinding declares getRoot as returning View; this override narrows the type to LinearLayout
   * so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the layout is inflated without a parent and returned
   * detached, and its root's layout attributes are not turned into LayoutParams.
   */
  @NonNull
  public static CallActivityCoordinatorTabletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallActivityCoordinatorTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the inflated root itself, which is what
    // bind needs; with true it would return parent instead.
    View root = inflater.inflate(R.layout.call_activity_coordinator_tablet, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it with no
    // check; the view is attached before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallActivityCoordinatorTabletBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup; after a break it still holds the failing id, which the
    // error path reads.
    int id;
    // Each failed lookup breaks out to the error path below; only a complete pass reaches the
    // return inside.
    missingId: {
      id = R.id.activity_vccs_minibar_part_added;
      // findViewById searches rootView and its whole subtree, so each id only has to appear
      // somewhere in the layout at any depth; the generic result is cast to TextView at this
      // assignment.
      TextView activityVccsMinibarPartAdded = rootView.findViewById(id);
      if (activityVccsMinibarPartAdded == null) {
        break missingId;
      }

      id = R.id.activity_vccs_minibar_part_container;
      FrameLayout activityVccsMinibarPartContainer = rootView.findViewById(id);
      if (activityVccsMinibarPartContainer == null) {
        break missingId;
      }

      id = R.id.activity_vccs_minibar_part_icon;
      ImageView activityVccsMinibarPartIcon = rootView.findViewById(id);
      if (activityVccsMinibarPartIcon == null) {
        break missingId;
      }

      id = R.id.activity_vccs_minibar_part_recording;
      BlinkImageView activityVccsMinibarPartRecording = rootView.findViewById(id);
      if (activityVccsMinibarPartRecording == null) {
        break missingId;
      }

      id = R.id.activity_vccs_minibar_part_recording_icon_outer;
      ImageView activityVccsMinibarPartRecordingIconOuter = rootView.findViewById(id);
      if (activityVccsMinibarPartRecordingIconOuter == null) {
        break missingId;
      }

      id = R.id.activity_vccs_minibar_part_removed;
      TextView activityVccsMinibarPartRemoved = rootView.findViewById(id);
      if (activityVccsMinibarPartRemoved == null) {
        break missingId;
      }

      id = R.id.activity_vccs_minibar_part_selection;
      ImageView activityVccsMinibarPartSelection = rootView.findViewById(id);
      if (activityVccsMinibarPartSelection == null) {
        break missingId;
      }

      id = R.id.call_activity_drawer;
      // Found by id like every other view here, so the drawer can move within the layout without
      // affecting bind, as long as its id and class stay the same.
      DrawerLayout callActivityDrawer = rootView.findViewById(id);
      if (callActivityDrawer == null) {
        break missingId;
      }

      id = R.id.call_activity_main_container;
      FrameLayout callActivityMainContainer = rootView.findViewById(id);
      if (callActivityMainContainer == null) {
        break missingId;
      }

      id = R.id.call_activity_minibar;
      RelativeLayout callActivityMinibar = rootView.findViewById(id);
      if (callActivityMinibar == null) {
        break missingId;
      }

      id = R.id.call_activity_minibar_im_container;
      FrameLayout callActivityMinibarImContainer = rootView.findViewById(id);
      if (callActivityMinibarImContainer == null) {
        break missingId;
      }

      id = R.id.call_activity_minibar_im_icon;
      ImageView callActivityMinibarImIcon = rootView.findViewById(id);
      if (callActivityMinibarImIcon == null) {
        break missingId;
      }

      id = R.id.call_activity_minibar_im_selection;
      ImageView callActivityMinibarImSelection = rootView.findViewById(id);
      if (callActivityMinibarImSelection == null) {
        break missingId;
      }

      id = R.id.call_activity_minibar_new_im_count;
      TextView callActivityMinibarNewImCount = rootView.findViewById(id);
      if (callActivityMinibarNewImCount == null) {
        break missingId;
      }

      id = R.id.call_activity_minibar_toggles_container;
      LinearLayout callActivityMinibarTogglesContainer = rootView.findViewById(id);
      if (callActivityMinibarTogglesContainer == null) {
        break missingId;
      }

      id = R.id.call_activity_navigation_container;
      FrameLayout callActivityNavigationContainer = rootView.findViewById(id);
      if (callActivityNavigationContainer == null) {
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

      id = R.id.call_screen_header;
      // Looked up as a plain View because only the include's presence is checked here; its root
      // type is left to CallScreenWideHeaderBinding.
      View callScreenHeader = rootView.findViewById(id);
      if (callScreenHeader == null) {
        break missingId;
      }
      // Runs between the call_screen_header and call_screen_incoming lookups, so anything this
      // call throws surfaces before those later views are checked.
      CallScreenWideHeaderBinding binding_callScreenHeader = CallScreenWideHeaderBinding.bind(callScreenHeader);

      id = R.id.call_screen_incoming_avatar;
      CircleImageView callScreenIncomingAvatar = rootView.findViewById(id);
      if (callScreenIncomingAvatar == null) {
        break missingId;
      }

      id = R.id.call_screen_incoming_collapse;
      ImageView callScreenIncomingCollapse = rootView.findViewById(id);
      if (callScreenIncomingCollapse == null) {
        break missingId;
      }

      id = R.id.call_screen_incoming_container;
      LinearLayout callScreenIncomingContainer = rootView.findViewById(id);
      if (callScreenIncomingContainer == null) {
        break missingId;
      }

      id = R.id.call_screen_incoming_content_wrapper;
      LinearLayout callScreenIncomingContentWrapper = rootView.findViewById(id);
      if (callScreenIncomingContentWrapper == null) {
        break missingId;
      }

      id = R.id.call_screen_incoming_display_name;
      TextView callScreenIncomingDisplayName = rootView.findViewById(id);
      if (callScreenIncomingDisplayName == null) {
        break missingId;
      }

      id = R.id.call_screen_incoming_popup_answer;
      ImageView callScreenIncomingPopupAnswer = rootView.findViewById(id);
      if (callScreenIncomingPopupAnswer == null) {
        break missingId;
      }

      id = R.id.call_screen_incoming_popup_decline;
      ImageView callScreenIncomingPopupDecline = rootView.findViewById(id);
      if (callScreenIncomingPopupDecline == null) {
        break missingId;
      }

      id = R.id.call_screen_incoming_status_account;
      TextView callScreenIncomingStatusAccount = rootView.findViewById(id);
      if (callScreenIncomingStatusAccount == null) {
        break missingId;
      }

      id = R.id.call_screen_local_video_toggle;
      // A TwoStateImageView must sit under this id; a view of another class throws
      // ClassCastException here rather than the missing-id NullPointerException.
      TwoStateImageView callScreenLocalVideoToggle = rootView.findViewById(id);
      if (callScreenLocalVideoToggle == null) {
        break missingId;
      }

      id = R.id.call_screen_quick_response;
      ImageView callScreenQuickResponse = rootView.findViewById(id);
      if (callScreenQuickResponse == null) {
        break missingId;
      }

      id = R.id.call_screen_remote_video_toggle;
      TwoStateImageView callScreenRemoteVideoToggle = rootView.findViewById(id);
      if (callScreenRemoteVideoToggle == null) {
        break missingId;
      }

      id = R.id.call_screen_screenshare_toggle;
      TwoStateImageView callScreenScreenshareToggle = rootView.findViewById(id);
      if (callScreenScreenshareToggle == null) {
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
      LinearLayout callScreenVoicePushContainer = rootView.findViewById(id);
      if (callScreenVoicePushContainer == null) {
        break missingId;
      }

      id = R.id.merge_call_button;
      ImageView mergeCallButton = rootView.findViewById(id);
      if (mergeCallButton == null) {
        break missingId;
      }

      id = R.id.split_call_button;
      ImageView splitCallButton = rootView.findViewById(id);
      if (splitCallButton == null) {
        break missingId;
      }

      // Reached only after all lookups passed; the cast to LinearLayout is the last check bind
      // makes, and the header argument is the nested binding built above, not its view.
      return new CallActivityCoordinatorTabletBinding((LinearLayout) rootView,
          activityVccsMinibarPartAdded, activityVccsMinibarPartContainer, activityVccsMinibarPartIcon,
          activityVccsMinibarPartRecording, activityVccsMinibarPartRecordingIconOuter,
          activityVccsMinibarPartRemoved, activityVccsMinibarPartSelection, callActivityDrawer,
          callActivityMainContainer, callActivityMinibar, callActivityMinibarImContainer,
          callActivityMinibarImIcon, callActivityMinibarImSelection, callActivityMinibarNewImCount,
          callActivityMinibarTogglesContainer, callActivityNavigationContainer,
          callScreenFooterContainer, callScreenHangup, binding_callScreenHeader,
          callScreenIncomingAvatar, callScreenIncomingCollapse, callScreenIncomingContainer,
          callScreenIncomingContentWrapper, callScreenIncomingDisplayName,
          callScreenIncomingPopupAnswer, callScreenIncomingPopupDecline,
          callScreenIncomingStatusAccount, callScreenLocalVideoToggle, callScreenQuickResponse,
          callScreenRemoteVideoToggle, callScreenScreenshareToggle, callScreenSwap,
          callScreenVoiceMail, callScreenVoicePushContainer, mergeCallButton, splitCallButton);
    }
    // Converts the numeric id back to its resource name, for example one ending in
    // id/split_call_button when only the last lookup failed, so the message shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
