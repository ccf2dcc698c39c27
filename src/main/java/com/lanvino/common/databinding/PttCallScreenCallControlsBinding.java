/*
 * Binds the ptt_call_screen_call_controls layout, a LinearLayout root holding three ImageViews.
 * Callers inflate it or bind an existing view. bind resolves the three images by id in order and
 * returns a binding only when all are found, otherwise throwing with the resource name of the
 * first missing one.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PttCallScreenCallControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pttCoordinatorCallHead;

  @NonNull
  public final ImageView pttCoordinatorMute;

  @NonNull
  public final ImageView pttCoordinatorTwoWayCall;

  private PttCallScreenCallControlsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView pttCoordinatorCallHead, @NonNull ImageView pttCoordinatorMute,
      @NonNull ImageView pttCoordinatorTwoWayCall) {
    this.rootView = rootView;
    this.pttCoordinatorCallHead = pttCoordinatorCallHead;
    this.pttCoordinatorMute = pttCoordinatorMute;
    this.pttCoordinatorTwoWayCall = pttCoordinatorTwoWayCall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttCallScreenCallControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without parent-specific layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttCallScreenCallControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the explicit addView below rather than by the inflater, so a true flag
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.ptt_call_screen_call_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttCallScreenCallControlsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // A missing mute image leaves id at ptt_coordinator_mute and skips the two_way_call lookup, so
    // one error can hide a second missing view.
    missingId: {
      id = R.id.ptt_coordinator_call_head;
      ImageView pttCoordinatorCallHead = rootView.findViewById(id);
      if (pttCoordinatorCallHead == null) {
        break missingId;
      }

      id = R.id.ptt_coordinator_mute;
      ImageView pttCoordinatorMute = rootView.findViewById(id);
      if (pttCoordinatorMute == null) {
        break missingId;
      }

      id = R.id.ptt_coordinator_two_way_call;
      ImageView pttCoordinatorTwoWayCall = rootView.findViewById(id);
      if (pttCoordinatorTwoWayCall == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all lookups and throws ClassCastException for a root of
      // another type.
      return new PttCallScreenCallControlsBinding((LinearLayout) rootView, pttCoordinatorCallHead,
          pttCoordinatorMute, pttCoordinatorTwoWayCall);
    }
    // The resource name, not the raw integer, goes into the message, so the failing view can be
    // matched to the layout by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
