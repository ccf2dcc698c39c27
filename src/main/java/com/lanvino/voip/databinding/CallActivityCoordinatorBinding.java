/*
 * Binds the views of the call_activity_coordinator layout to typed fields, so callers reach them
 * without repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods, which both end in bind, or pass an already inflated root straight to bind. bind looks
 * up each required id in a fixed order and hands the collab overlay include to
 * CallActivityCollabOverlayBinding. It builds the object only when every lookup succeeded; the
 * first missing id aborts with a NullPointerException naming it. Every field is final and is set
 * once in the private constructor.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView;
import com.lanvino.common.uireusable.DragDropFrameLayout;
import com.lanvino.voip.R;

public final class CallActivityCoordinatorBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind casts the given view to RelativeLayout, so a root
   * of any other type fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView callScreenAvatar;

  @NonNull
  public final TwoStateImageView callScreenPageIndicator;

  @NonNull
  public final FrameLayout callScreenRemoteVideoContainer;

  @NonNull
  public final View callScreenTouchInterceptor;

  @NonNull
  public final ViewPager callScreenViewPager;

  /**
   * Refers to the same object as rootView: bind fills it from the root cast rather than from a
   * findViewById lookup, so it cannot be missing once bind returns.
   */
  @NonNull
  public final RelativeLayout callSwipeContainerLayout;

  /**
   * A nested binding, not a view: bind finds the include's root under collab_overlay_container and
   * passes it to CallActivityCollabOverlayBinding.bind.
   */
  @NonNull
  public final CallActivityCollabOverlayBinding collabOverlayContainer;

  @NonNull
  public final WebView videoScreenScreenshare;

  @NonNull
  public final FrameLayout videoScreenScreenshareContainer;

  @NonNull
  public final DragDropFrameLayout videoScreenScreenshareZoomSwitch;

  @NonNull
  public final ImageView videoScreenScreenshareZoomSwitchImage;

  @NonNull
  public final DragDropFrameLayout videoScreenVccsMediaSwitch;

  @NonNull
  public final ImageView videoScreenVccsMediaSwitchImage;

  private CallActivityCoordinatorBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView callScreenAvatar, @NonNull TwoStateImageView callScreenPageIndicator,
      @NonNull FrameLayout callScreenRemoteVideoContainer,
      @NonNull View callScreenTouchInterceptor, @NonNull ViewPager callScreenViewPager,
      @NonNull RelativeLayout callSwipeContainerLayout,
      @NonNull CallActivityCollabOverlayBinding collabOverlayContainer,
      @NonNull WebView videoScreenScreenshare, @NonNull FrameLayout videoScreenScreenshareContainer,
      @NonNull DragDropFrameLayout videoScreenScreenshareZoomSwitch,
      @NonNull ImageView videoScreenScreenshareZoomSwitchImage,
      @NonNull DragDropFrameLayout videoScreenVccsMediaSwitch,
      @NonNull ImageView videoScreenVccsMediaSwitchImage) {
    this.rootView = rootView;
    this.callScreenAvatar = callScreenAvatar;
    this.callScreenPageIndicator = callScreenPageIndicator;
    this.callScreenRemoteVideoContainer = callScreenRemoteVideoContainer;
    this.callScreenTouchInterceptor = callScreenTouchInterceptor;
    this.callScreenViewPager = callScreenViewPager;
    this.callSwipeContainerLayout = callSwipeContainerLayout;
    this.collabOverlayContainer = collabOverlayContainer;
    this.videoScreenScreenshare = videoScreenScreenshare;
    this.videoScreenScreenshareContainer = videoScreenScreenshareContainer;
    this.videoScreenScreenshareZoomSwitch = videoScreenScreenshareZoomSwitch;
    this.videoScreenScreenshareZoomSwitchImage = videoScreenScreenshareZoomSwitchImage;
    this.videoScreenVccsMediaSwitch = videoScreenVccsMediaSwitch;
    this.videoScreenVccsMediaSwitchImage = videoScreenVccsMediaSwitchImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes are not turned into LayoutParams and
   * the view stays detached until the caller adds it.
   */
  @NonNull
  public static CallActivityCoordinatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallActivityCoordinatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater use parent only to build the root's LayoutParams and return
    // the inflated root itself; attaching, if asked, happens below, and either way bind receives
    // that root rather than the parent.
    View root = inflater.inflate(R.layout.call_activity_coordinator, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallActivityCoordinatorBinding bind(@NonNull View rootView) {
    // Holds the id being looked up at each step, so that after a break it still names the view
    // that was missing.
    int id;
    // Every null lookup breaks out of this block to the error path after it; falling through to
    // the return inside is the only way to succeed.
    missingId: {
      id = R.id.call_screen_avatar;
      // findViewById is generic, so the cast to the field's type happens at this assignment; a
      // view of another class under this id throws ClassCastException instead of reaching the
      // missing-id error.
      ImageView callScreenAvatar = rootView.findViewById(id);
      if (callScreenAvatar == null) {
        break missingId;
      }

      id = R.id.call_screen_page_indicator;
      TwoStateImageView callScreenPageIndicator = rootView.findViewById(id);
      if (callScreenPageIndicator == null) {
        break missingId;
      }

      id = R.id.call_screen_remote_video_container;
      FrameLayout callScreenRemoteVideoContainer = rootView.findViewById(id);
      if (callScreenRemoteVideoContainer == null) {
        break missingId;
      }

      id = R.id.call_screen_touch_interceptor;
      View callScreenTouchInterceptor = rootView.findViewById(id);
      if (callScreenTouchInterceptor == null) {
        break missingId;
      }

      id = R.id.call_screen_view_pager;
      ViewPager callScreenViewPager = rootView.findViewById(id);
      if (callScreenViewPager == null) {
        break missingId;
      }

      // No lookup here: the root itself fills this field, so id keeps its previous value and there
      // is no missing-id case for it.
      RelativeLayout callSwipeContainerLayout = (RelativeLayout) rootView;

      id = R.id.collab_overlay_container;
      View collabOverlayContainer = rootView.findViewById(id);
      if (collabOverlayContainer == null) {
        break missingId;
      }
      // Checking stops at the include's root here; what lies inside it is left to
      // CallActivityCollabOverlayBinding.bind.
      CallActivityCollabOverlayBinding binding_collabOverlayContainer = CallActivityCollabOverlayBinding.bind(collabOverlayContainer);

      id = R.id.video_screen_screenshare;
      WebView videoScreenScreenshare = rootView.findViewById(id);
      if (videoScreenScreenshare == null) {
        break missingId;
      }

      id = R.id.video_screen_screenshare_container;
      FrameLayout videoScreenScreenshareContainer = rootView.findViewById(id);
      if (videoScreenScreenshareContainer == null) {
        break missingId;
      }

      id = R.id.video_screen_screenshare_zoom_switch;
      DragDropFrameLayout videoScreenScreenshareZoomSwitch = rootView.findViewById(id);
      if (videoScreenScreenshareZoomSwitch == null) {
        break missingId;
      }

      id = R.id.video_screen_screenshare_zoom_switch_image;
      ImageView videoScreenScreenshareZoomSwitchImage = rootView.findViewById(id);
      if (videoScreenScreenshareZoomSwitchImage == null) {
        break missingId;
      }

      id = R.id.video_screen_vccs_media_switch;
      DragDropFrameLayout videoScreenVccsMediaSwitch = rootView.findViewById(id);
      if (videoScreenVccsMediaSwitch == null) {
        break missingId;
      }

      id = R.id.video_screen_vccs_media_switch_image;
      ImageView videoScreenVccsMediaSwitchImage = rootView.findViewById(id);
      if (videoScreenVccsMediaSwitchImage == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; rootView is cast again for the root field, so
      // rootView and callSwipeContainerLayout end up as the same object.
      return new CallActivityCoordinatorBinding((RelativeLayout) rootView, callScreenAvatar,
          callScreenPageIndicator, callScreenRemoteVideoContainer, callScreenTouchInterceptor,
          callScreenViewPager, callSwipeContainerLayout, binding_collabOverlayContainer,
          videoScreenScreenshare, videoScreenScreenshareContainer, videoScreenScreenshareZoomSwitch,
          videoScreenScreenshareZoomSwitchImage, videoScreenVccsMediaSwitch,
          videoScreenVccsMediaSwitchImage);
    }
    // getResourceName turns the numeric id back into its resource name, for example one ending in
    // id/call_screen_avatar if the first lookup failed, so the exception shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
