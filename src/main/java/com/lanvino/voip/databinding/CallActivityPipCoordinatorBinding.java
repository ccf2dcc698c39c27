/*
 * Wraps an inflated call_activity_pip_coordinator view tree in an object holding typed references
 * to its root and four child views. Both inflate overloads lead into bind, which finds each child
 * by id and passes them all to the private constructor, so an instance only exists with every
 * reference set.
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

import com.lanvino.voip.R;

public final class CallActivityPipCoordinatorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView callScreenAvatar;

  @NonNull
  public final FrameLayout callScreenRemoteVideoContainer;

  @NonNull
  public final FrameLayout pipCallScreenShareContainer;

  @NonNull
  public final WebView pipScreenScreenshare;

  private CallActivityPipCoordinatorBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView callScreenAvatar,
      @NonNull FrameLayout callScreenRemoteVideoContainer,
      @NonNull FrameLayout pipCallScreenShareContainer, @NonNull WebView pipScreenScreenshare) {
    this.rootView = rootView;
    this.callScreenAvatar = callScreenAvatar;
    this.callScreenRemoteVideoContainer = callScreenRemoteVideoContainer;
    this.pipCallScreenShareContainer = pipCallScreenShareContainer;
    this.pipScreenScreenshare = pipScreenScreenshare;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallActivityPipCoordinatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallActivityPipCoordinatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build matching layout params. Attaching is
    // refused here and done by hand below, so the inflater returns the inflated root, which is
    // what bind needs.
    View root = inflater.inflate(R.layout.call_activity_pip_coordinator, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallActivityPipCoordinatorBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error thrown below.
    int id;
    // id keeps the id of the latest lookup, so after a break it names the first view in this order
    // that was not found.
    missingId: {
      id = R.id.call_screen_avatar;
      ImageView callScreenAvatar = rootView.findViewById(id);
      if (callScreenAvatar == null) {
        break missingId;
      }

      id = R.id.call_screen_remote_video_container;
      FrameLayout callScreenRemoteVideoContainer = rootView.findViewById(id);
      if (callScreenRemoteVideoContainer == null) {
        break missingId;
      }

      id = R.id.pip_call_screen_share_container;
      FrameLayout pipCallScreenShareContainer = rootView.findViewById(id);
      if (pipCallScreenShareContainer == null) {
        break missingId;
      }

      id = R.id.pip_screen_screenshare;
      WebView pipScreenScreenshare = rootView.findViewById(id);
      if (pipScreenScreenshare == null) {
        break missingId;
      }

      // The passed view itself must be a RelativeLayout, or this cast throws a ClassCastException.
      return new CallActivityPipCoordinatorBinding((RelativeLayout) rootView, callScreenAvatar,
          callScreenRemoteVideoContainer, pipCallScreenShareContainer, pipScreenScreenshare);
    }
    // For example, if call_screen_avatar is found but call_screen_remote_video_container is not,
    // id still holds the second id and the message ends in that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
