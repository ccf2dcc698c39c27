/*
 * Binds the coordinator screen layout, a ConstraintLayout whose included sections are wrapped in
 * their own binding objects while its other views are held directly. bind walks the ids in a fixed
 * order and stops at the first required view that is absent. Each included root is handed to that
 * section's bind, so a fault inside a section surfaces from the nested call. Two views are looked
 * up without a check and may be null, which lets one class serve layout variants that omit them.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.pushtotalk.PttVolumeSlider;

public final class PttCoordinatorScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PttCallScreenCallControlsBinding pttCoordinatorControlsContainer;

  @NonNull
  public final PttCallScreenEndBroadcastBinding pttCoordinatorEndBroadcast;

  /**
   * Null when the inflated variant has no ptt_coordinator_label, so callers must check before use.
   */
  @Nullable
  public final TextView pttCoordinatorLabel;

  /**
   * Its views are reached through this object, e.g.
   * pttCoordinatorMicContainer.pttCoordinatorMicButton. Both mic views were already checked by the
   * nested bind.
   */
  @NonNull
  public final PttCallScreenMicContainerBinding pttCoordinatorMicContainer;

  @NonNull
  public final FrameLayout pttCoordinatorScreenStatusView;

  @NonNull
  public final PttCallScreenSettingsContainerBinding pttCoordinatorSettings;

  @NonNull
  public final PttCallScreenCallInfoBinding pttCoordinatorTextContainer;

  /**
   * Null when the variant omits the divider. The divider is typed as a plain View, so any view
   * class in the layout fits.
   */
  @Nullable
  public final View pttCoordinatorVerticalDivider;

  /**
   * A custom class from the pushtotalk package. The generic findViewById return lets bind assign
   * it with no explicit cast.
   */
  @NonNull
  public final PttVolumeSlider pttCoordinatorVolumeSlider;

  private PttCoordinatorScreenLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull PttCallScreenCallControlsBinding pttCoordinatorControlsContainer,
      @NonNull PttCallScreenEndBroadcastBinding pttCoordinatorEndBroadcast,
      @Nullable TextView pttCoordinatorLabel,
      @NonNull PttCallScreenMicContainerBinding pttCoordinatorMicContainer,
      @NonNull FrameLayout pttCoordinatorScreenStatusView,
      @NonNull PttCallScreenSettingsContainerBinding pttCoordinatorSettings,
      @NonNull PttCallScreenCallInfoBinding pttCoordinatorTextContainer,
      @Nullable View pttCoordinatorVerticalDivider,
      @NonNull PttVolumeSlider pttCoordinatorVolumeSlider) {
    this.rootView = rootView;
    this.pttCoordinatorControlsContainer = pttCoordinatorControlsContainer;
    this.pttCoordinatorEndBroadcast = pttCoordinatorEndBroadcast;
    this.pttCoordinatorLabel = pttCoordinatorLabel;
    this.pttCoordinatorMicContainer = pttCoordinatorMicContainer;
    this.pttCoordinatorScreenStatusView = pttCoordinatorScreenStatusView;
    this.pttCoordinatorSettings = pttCoordinatorSettings;
    this.pttCoordinatorTextContainer = pttCoordinatorTextContainer;
    this.pttCoordinatorVerticalDivider = pttCoordinatorVerticalDivider;
    this.pttCoordinatorVolumeSlider = pttCoordinatorVolumeSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttCoordinatorScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttCoordinatorScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent, the root gets that container's layout params but is not attached by the
    // inflater. The branch below attaches it and requires parent to be non-null.
    View root = inflater.inflate(R.layout.ptt_coordinator_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttCoordinatorScreenLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      id = R.id.ptt_coordinator_controls_container;
      View pttCoordinatorControlsContainer = rootView.findViewById(id);
      if (pttCoordinatorControlsContainer == null) {
        break missingId;
      }
      // The section's bind can throw its own missing-view exception. That exception escapes this
      // method directly and does not go through the handler below.
      PttCallScreenCallControlsBinding binding_pttCoordinatorControlsContainer = PttCallScreenCallControlsBinding.bind(pttCoordinatorControlsContainer);

      id = R.id.ptt_coordinator_end_broadcast;
      View pttCoordinatorEndBroadcast = rootView.findViewById(id);
      if (pttCoordinatorEndBroadcast == null) {
        break missingId;
      }
      PttCallScreenEndBroadcastBinding binding_pttCoordinatorEndBroadcast = PttCallScreenEndBroadcastBinding.bind(pttCoordinatorEndBroadcast);

      // Optional view, may be absent in some layout variants.
      TextView pttCoordinatorLabel = rootView.findViewById(R.id.ptt_coordinator_label);

      id = R.id.ptt_coordinator_mic_container;
      View pttCoordinatorMicContainer = rootView.findViewById(id);
      if (pttCoordinatorMicContainer == null) {
        break missingId;
      }
      PttCallScreenMicContainerBinding binding_pttCoordinatorMicContainer = PttCallScreenMicContainerBinding.bind(pttCoordinatorMicContainer);

      // Held as a plain FrameLayout, not a nested binding, so its children are not looked up here.
      id = R.id.ptt_coordinator_screen_status_view;
      FrameLayout pttCoordinatorScreenStatusView = rootView.findViewById(id);
      if (pttCoordinatorScreenStatusView == null) {
        break missingId;
      }

      id = R.id.ptt_coordinator_settings;
      View pttCoordinatorSettings = rootView.findViewById(id);
      if (pttCoordinatorSettings == null) {
        break missingId;
      }
      // The nested bind casts this root to ImageView, so the included layout must have an
      // ImageView root.
      PttCallScreenSettingsContainerBinding binding_pttCoordinatorSettings = PttCallScreenSettingsContainerBinding.bind(pttCoordinatorSettings);

      id = R.id.ptt_coordinator_text_container;
      View pttCoordinatorTextContainer = rootView.findViewById(id);
      if (pttCoordinatorTextContainer == null) {
        break missingId;
      }
      PttCallScreenCallInfoBinding binding_pttCoordinatorTextContainer = PttCallScreenCallInfoBinding.bind(pttCoordinatorTextContainer);

      // Optional view, may be absent in some layout variants.
      View pttCoordinatorVerticalDivider = rootView.findViewById(R.id.ptt_coordinator_vertical_divider);

      id = R.id.ptt_coordinator_volume_slider;
      PttVolumeSlider pttCoordinatorVolumeSlider = rootView.findViewById(id);
      if (pttCoordinatorVolumeSlider == null) {
        break missingId;
      }

      // The label and divider pass through as possibly null. Every other argument is non-null here
      // because each required lookup was checked above.
      return new PttCoordinatorScreenLayoutBinding((ConstraintLayout) rootView,
          binding_pttCoordinatorControlsContainer, binding_pttCoordinatorEndBroadcast,
          pttCoordinatorLabel, binding_pttCoordinatorMicContainer, pttCoordinatorScreenStatusView,
          binding_pttCoordinatorSettings, binding_pttCoordinatorTextContainer,
          pttCoordinatorVerticalDivider, pttCoordinatorVolumeSlider);
    }
    // id holds the last value assigned before the break, and the optional lookups never assign it,
    // so the label or divider is never named. With everything present except the volume slider,
    // for example, the message ends in id/ptt_coordinator_volume_slider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
