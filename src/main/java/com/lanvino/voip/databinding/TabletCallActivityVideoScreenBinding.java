/*
 * Binds the tablet_call_activity_video_screen layout, whose RelativeLayout root holds the avatar,
 * the status bars, draggable containers for remote, local and screen-share video, and a WebView.
 * For two children, bind finds a view by ID and passes it to another binding's bind, storing that
 * nested binding instead of the view. Lookups run in declaration order, and the first missing
 * required view aborts with a NullPointerException naming its ID. The root also serves as
 * videoScreenContainer, so that field and getRoot() return the same object.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.uireusable.DragDropFrameLayout;
import com.lanvino.voip.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class TabletCallActivityVideoScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding built from the view found under R.id.call_info_bars_merge; the raw view
   * itself is not kept.
   */
  @NonNull
  public final CallInfoBarsMergeBinding callInfoBarsMerge;

  @NonNull
  public final CircleImageView callScreenAvatar;

  @NonNull
  public final LinearLayout callScreenAvatarStatusContainer;

  @NonNull
  public final TextView callScreenConfParticipants;

  @NonNull
  public final TextView callScreenNotSendingVideoBar;

  @NonNull
  public final DragDropFrameLayout callScreenRemoteVideoContainer;

  @NonNull
  public final TextView callScreenWaitingVideoBar;

  /**
   * A nested binding made from the view under R.id.collab_overlay_container, in the same way as
   * callInfoBarsMerge.
   */
  @NonNull
  public final CallActivityCollabOverlayBinding collabOverlayContainer;

  @NonNull
  public final LinearLayout videoScreenBarsContainer;

  /**
   * Same object as rootView. bind assigns it by casting the root instead of looking up an ID.
   */
  @NonNull
  public final RelativeLayout videoScreenContainer;

  @NonNull
  public final DragDropFrameLayout videoScreenLocalContainer;

  @NonNull
  public final WebView videoScreenScreenshare;

  @NonNull
  public final DragDropFrameLayout videoScreenScreenshareContainer;

  /**
   * Private, so instances come only from bind, after every required child and both nested bindings
   * exist.
   */
  private TabletCallActivityVideoScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull CallInfoBarsMergeBinding callInfoBarsMerge,
      @NonNull CircleImageView callScreenAvatar,
      @NonNull LinearLayout callScreenAvatarStatusContainer,
      @NonNull TextView callScreenConfParticipants,
      @NonNull TextView callScreenNotSendingVideoBar,
      @NonNull DragDropFrameLayout callScreenRemoteVideoContainer,
      @NonNull TextView callScreenWaitingVideoBar,
      @NonNull CallActivityCollabOverlayBinding collabOverlayContainer,
      @NonNull LinearLayout videoScreenBarsContainer, @NonNull RelativeLayout videoScreenContainer,
      @NonNull DragDropFrameLayout videoScreenLocalContainer, @NonNull WebView videoScreenScreenshare,
      @NonNull DragDropFrameLayout videoScreenScreenshareContainer) {
    this.rootView = rootView;
    this.callInfoBarsMerge = callInfoBarsMerge;
    this.callScreenAvatar = callScreenAvatar;
    this.callScreenAvatarStatusContainer = callScreenAvatarStatusContainer;
    this.callScreenConfParticipants = callScreenConfParticipants;
    this.callScreenNotSendingVideoBar = callScreenNotSendingVideoBar;
    this.callScreenRemoteVideoContainer = callScreenRemoteVideoContainer;
    this.callScreenWaitingVideoBar = callScreenWaitingVideoBar;
    this.collabOverlayContainer = collabOverlayContainer;
    this.videoScreenBarsContainer = videoScreenBarsContainer;
    this.videoScreenContainer = videoScreenContainer;
    this.videoScreenLocalContainer = videoScreenLocalContainer;
    this.videoScreenScreenshare = videoScreenScreenshare;
    this.videoScreenScreenshareContainer = videoScreenScreenshareContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletCallActivityVideoScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabletCallActivityVideoScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's LayoutParams here; attaching is done below. With
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.tablet_call_activity_video_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabletCallActivityVideoScreenBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each lookup sets id first, so a break carries the failing ID out of this labeled block. For
    // example, if call_screen_waiting_video_bar is missing, the six lookups before it succeed, id
    // holds that bar's ID, and the later lookups, including the cast of the root, never run.
    missingId: {
      id = R.id.call_info_bars_merge;
      View callInfoBarsMerge = rootView.findViewById(id);
      if (callInfoBarsMerge == null) {
        break missingId;
      }
      // The nested bind runs before the next lookup here. Any exception it throws propagates from
      // this point, before later IDs in this layout are checked.
      CallInfoBarsMergeBinding binding_callInfoBarsMerge = CallInfoBarsMergeBinding.bind(callInfoBarsMerge);

      id = R.id.call_screen_avatar;
      // The generic findViewById casts on assignment, so a view with this ID but not a
      // CircleImageView throws ClassCastException rather than counting as missing.
      CircleImageView callScreenAvatar = rootView.findViewById(id);
      if (callScreenAvatar == null) {
        break missingId;
      }

      id = R.id.call_screen_avatar_status_container;
      LinearLayout callScreenAvatarStatusContainer = rootView.findViewById(id);
      if (callScreenAvatarStatusContainer == null) {
        break missingId;
      }

      id = R.id.call_screen_conf_participants;
      TextView callScreenConfParticipants = rootView.findViewById(id);
      if (callScreenConfParticipants == null) {
        break missingId;
      }

      id = R.id.call_screen_not_sending_video_bar;
      TextView callScreenNotSendingVideoBar = rootView.findViewById(id);
      if (callScreenNotSendingVideoBar == null) {
        break missingId;
      }

      id = R.id.call_screen_remote_video_container;
      DragDropFrameLayout callScreenRemoteVideoContainer = rootView.findViewById(id);
      if (callScreenRemoteVideoContainer == null) {
        break missingId;
      }

      id = R.id.call_screen_waiting_video_bar;
      TextView callScreenWaitingVideoBar = rootView.findViewById(id);
      if (callScreenWaitingVideoBar == null) {
        break missingId;
      }

      id = R.id.collab_overlay_container;
      View collabOverlayContainer = rootView.findViewById(id);
      if (collabOverlayContainer == null) {
        break missingId;
      }
      // As with the info bars, only the nested binding is kept, and any exception from its bind
      // surfaces before the remaining lookups.
      CallActivityCollabOverlayBinding binding_collabOverlayContainer = CallActivityCollabOverlayBinding.bind(collabOverlayContainer);

      id = R.id.video_screen_bars_container;
      LinearLayout videoScreenBarsContainer = rootView.findViewById(id);
      if (videoScreenBarsContainer == null) {
        break missingId;
      }

      // No lookup and no null check: the root itself is the container. This cast throws
      // ClassCastException if the root is not a RelativeLayout, and it runs only after the nine
      // lookups before it have succeeded.
      RelativeLayout videoScreenContainer = (RelativeLayout) rootView;

      id = R.id.video_screen_local_container;
      DragDropFrameLayout videoScreenLocalContainer = rootView.findViewById(id);
      if (videoScreenLocalContainer == null) {
        break missingId;
      }

      id = R.id.video_screen_screenshare;
      WebView videoScreenScreenshare = rootView.findViewById(id);
      if (videoScreenScreenshare == null) {
        break missingId;
      }

      id = R.id.video_screen_screenshare_container;
      DragDropFrameLayout videoScreenScreenshareContainer = rootView.findViewById(id);
      if (videoScreenScreenshareContainer == null) {
        break missingId;
      }

      // The root is cast again here. Both casts yield the same RelativeLayout, which is passed as
      // rootView and as videoScreenContainer.
      return new TabletCallActivityVideoScreenBinding((RelativeLayout) rootView,
          binding_callInfoBarsMerge, callScreenAvatar, callScreenAvatarStatusContainer,
          callScreenConfParticipants, callScreenNotSendingVideoBar, callScreenRemoteVideoContainer,
          callScreenWaitingVideoBar, binding_collabOverlayContainer, videoScreenBarsContainer,
          videoScreenContainer, videoScreenLocalContainer, videoScreenScreenshare,
          videoScreenScreenshareContainer);
    }
    // getResourceName yields a package:type/entry name for the ID that broke out of the block,
    // making the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
