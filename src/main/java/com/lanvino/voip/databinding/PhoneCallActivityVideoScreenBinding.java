/*
 * Holds typed references to the views of the phone_call_activity_video_screen layout, whose root
 * is a RelativeLayout. The static inflate methods build the view tree from that layout and hand
 * its root to bind. bind looks up each required child by ID, wraps two included sections in their
 * own binding objects, and throws if any lookup fails; it is the only caller of the private
 * constructor. The resulting object keeps the root and every child reference in final fields, so a
 * caller reads views directly instead of searching the tree again.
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
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.BlinkImageView;
import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.voip.R;

public final class PhoneCallActivityVideoScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView activityVccsMinibarPartAdded;

  @NonNull
  public final BlinkImageView activityVccsMinibarPartRecording;

  @NonNull
  public final ImageView activityVccsMinibarPartRecordingIconOuter;

  @NonNull
  public final TextView activityVccsMinibarPartRemoved;

  @NonNull
  public final TextView callActivityMinibarNewImCount;

  /**
   * A nested binding over the view found with call_info_bars_merge, so that section's children are
   * reached through this object rather than through fields here.
   */
  @NonNull
  public final CallInfoBarsMergeBinding callInfoBarsMerge;

  @NonNull
  public final TextView callScreenNotSendingVideoBar;

  @NonNull
  public final TextView callScreenWaitingVideoBar;

  @NonNull
  public final LinearLayout videoScreenBarsContainer;

  @NonNull
  public final RelativeLayout videoScreenContainer;

  /**
   * Also a nested binding, built from the view with ID video_screen_footer_container.
   */
  @NonNull
  public final CallActivityVideoScreenControlDotsBinding videoScreenFooterContainer;

  @NonNull
  public final FrameLayout videoScreenLocalContainer;

  @NonNull
  public final Toolbar videoScreenToolbar;

  @NonNull
  public final FrameLayout videoScreenVccsToolbarContainer;

  /**
   * Private, so every instance comes from bind, which has already checked that none of these
   * arguments is null.
   */
  private PhoneCallActivityVideoScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView activityVccsMinibarPartAdded,
      @NonNull BlinkImageView activityVccsMinibarPartRecording,
      @NonNull ImageView activityVccsMinibarPartRecordingIconOuter,
      @NonNull TextView activityVccsMinibarPartRemoved,
      @NonNull TextView callActivityMinibarNewImCount,
      @NonNull CallInfoBarsMergeBinding callInfoBarsMerge,
      @NonNull TextView callScreenNotSendingVideoBar, @NonNull TextView callScreenWaitingVideoBar,
      @NonNull LinearLayout videoScreenBarsContainer, @NonNull RelativeLayout videoScreenContainer,
      @NonNull CallActivityVideoScreenControlDotsBinding videoScreenFooterContainer,
      @NonNull FrameLayout videoScreenLocalContainer, @NonNull Toolbar videoScreenToolbar,
      @NonNull FrameLayout videoScreenVccsToolbarContainer) {
    this.rootView = rootView;
    this.activityVccsMinibarPartAdded = activityVccsMinibarPartAdded;
    this.activityVccsMinibarPartRecording = activityVccsMinibarPartRecording;
    this.activityVccsMinibarPartRecordingIconOuter = activityVccsMinibarPartRecordingIconOuter;
    this.activityVccsMinibarPartRemoved = activityVccsMinibarPartRemoved;
    this.callActivityMinibarNewImCount = callActivityMinibarNewImCount;
    this.callInfoBarsMerge = callInfoBarsMerge;
    this.callScreenNotSendingVideoBar = callScreenNotSendingVideoBar;
    this.callScreenWaitingVideoBar = callScreenWaitingVideoBar;
    this.videoScreenBarsContainer = videoScreenBarsContainer;
    this.videoScreenContainer = videoScreenContainer;
    this.videoScreenFooterContainer = videoScreenFooterContainer;
    this.videoScreenLocalContainer = videoScreenLocalContainer;
    this.videoScreenToolbar = videoScreenToolbar;
    this.videoScreenVccsToolbarContainer = videoScreenVccsToolbarContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneCallActivityVideoScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout parameters from a
    // parent and the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneCallActivityVideoScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout parameters are resolved against it, but attachment
    // always waits for the addView below. parent must be non-null when attachToParent is true, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.phone_call_activity_video_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneCallActivityVideoScreenBinding bind(@NonNull View rootView) {
    // Each step stores the ID before its lookup, so when a break leaves the labelled block, id
    // still holds the first view that was not found.
    int id;
    // The labelled block lets any failed lookup jump straight to the single error report after it,
    // instead of repeating the throw at each check.
    missingId: {
      id = R.id.activity_vccs_minibar_part_added;
      // findViewById searches rootView and its descendants and returns null when no view has the
      // ID. A view of another type with this ID makes the assignment throw ClassCastException
      // instead of the missing-view error.
      TextView activityVccsMinibarPartAdded = rootView.findViewById(id);
      if (activityVccsMinibarPartAdded == null) {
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

      id = R.id.call_activity_minibar_new_im_count;
      TextView callActivityMinibarNewImCount = rootView.findViewById(id);
      if (callActivityMinibarNewImCount == null) {
        break missingId;
      }

      id = R.id.call_info_bars_merge;
      View callInfoBarsMerge = rootView.findViewById(id);
      if (callInfoBarsMerge == null) {
        break missingId;
      }
      // The included section is bound only after its view is confirmed present; any exception from
      // that bind call propagates out of this method unchanged.
      CallInfoBarsMergeBinding callInfoBarsMergeBinding = CallInfoBarsMergeBinding.bind(callInfoBarsMerge);

      id = R.id.call_screen_not_sending_video_bar;
      TextView callScreenNotSendingVideoBar = rootView.findViewById(id);
      if (callScreenNotSendingVideoBar == null) {
        break missingId;
      }

      id = R.id.call_screen_waiting_video_bar;
      TextView callScreenWaitingVideoBar = rootView.findViewById(id);
      if (callScreenWaitingVideoBar == null) {
        break missingId;
      }

      id = R.id.video_screen_bars_container;
      LinearLayout videoScreenBarsContainer = rootView.findViewById(id);
      if (videoScreenBarsContainer == null) {
        break missingId;
      }

      // No lookup is made, because the container is the root itself. The cast runs between
      // lookups, so a root that is not a RelativeLayout fails here with ClassCastException before
      // any later ID is checked.
      RelativeLayout videoScreenContainer = (RelativeLayout) rootView;

      id = R.id.video_screen_footer_container;
      View videoScreenFooterContainer = rootView.findViewById(id);
      if (videoScreenFooterContainer == null) {
        break missingId;
      }
      // Bound the same way as callInfoBarsMerge, after the presence check just above.
      CallActivityVideoScreenControlDotsBinding videoScreenFooterContainerBinding = CallActivityVideoScreenControlDotsBinding.bind(videoScreenFooterContainer);

      id = R.id.video_screen_local_container;
      FrameLayout videoScreenLocalContainer = rootView.findViewById(id);
      if (videoScreenLocalContainer == null) {
        break missingId;
      }

      id = R.id.video_screen_toolbar;
      Toolbar videoScreenToolbar = rootView.findViewById(id);
      if (videoScreenToolbar == null) {
        break missingId;
      }

      id = R.id.video_screen_vccs_toolbar_container;
      FrameLayout videoScreenVccsToolbarContainer = rootView.findViewById(id);
      if (videoScreenVccsToolbarContainer == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups have returned a view; the root is cast again here
      // for the rootView field.
      return new PhoneCallActivityVideoScreenBinding((RelativeLayout) rootView,
          activityVccsMinibarPartAdded, activityVccsMinibarPartRecording,
          activityVccsMinibarPartRecordingIconOuter, activityVccsMinibarPartRemoved,
          callActivityMinibarNewImCount, callInfoBarsMergeBinding, callScreenNotSendingVideoBar,
          callScreenWaitingVideoBar, videoScreenBarsContainer, videoScreenContainer,
          videoScreenFooterContainerBinding, videoScreenLocalContainer, videoScreenToolbar,
          videoScreenVccsToolbarContainer);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message names
    // the layout entry rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view fails here at bind time, rather than later when one of
    // the fields is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
