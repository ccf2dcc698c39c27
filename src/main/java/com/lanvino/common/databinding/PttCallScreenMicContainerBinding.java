/*
 * Binds the mic container layout, a FrameLayout root with two CircleImageView children, to typed
 * fields. Both inflate overloads end in bind, which looks up each child by id and throws if either
 * is absent. A returned instance therefore always holds non-null views.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class PttCallScreenMicContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleImageView pttCoordinatorMicButton;

  @NonNull
  public final CircleImageView pttCoordinatorMicHalo;

  private PttCallScreenMicContainerBinding(@NonNull FrameLayout rootView,
      @NonNull CircleImageView pttCoordinatorMicButton,
      @NonNull CircleImageView pttCoordinatorMicHalo) {
    this.rootView = rootView;
    this.pttCoordinatorMicButton = pttCoordinatorMicButton;
    this.pttCoordinatorMicHalo = pttCoordinatorMicHalo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttCallScreenMicContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttCallScreenMicContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed to the inflater even when attaching, for two reasons: the parent still
    // supplies layout params, and the inflater returns the inflated root rather than the parent,
    // which bind needs. Attaching is done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.ptt_call_screen_mic_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttCallScreenMicContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    // The button is checked before the halo, so when both are missing only
    // ptt_coordinator_mic_button is reported.
    missingId: {
      id = R.id.ptt_coordinator_mic_button;
      CircleImageView pttCoordinatorMicButton = rootView.findViewById(id);
      if (pttCoordinatorMicButton == null) {
        break missingId;
      }

      id = R.id.ptt_coordinator_mic_halo;
      CircleImageView pttCoordinatorMicHalo = rootView.findViewById(id);
      if (pttCoordinatorMicHalo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a FrameLayout.
      return new PttCallScreenMicContainerBinding((FrameLayout) rootView, pttCoordinatorMicButton,
          pttCoordinatorMicHalo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
