/*
 * Binds the volume_slider layout: a ConstraintLayout root holding a thumb ImageView and two
 * FrameLayouts, an active track and a background track. inflate builds that tree and passes it to
 * bind, which requires all three children by id and then calls the private constructor. A missing
 * child raises NullPointerException naming its id, and the returned binding keeps final references
 * to that one tree.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class VolumeSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only ImageView of the three children; the two track fields below are FrameLayouts.
   */
  @NonNull
  public final ImageView volumeSliderThumb;

  @NonNull
  public final FrameLayout volumeSliderTrackActive;

  @NonNull
  public final FrameLayout volumeSliderTrackBackground;

  /**
   * Private, so only bind creates instances, after every view has been found.
   */
  private VolumeSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView volumeSliderThumb, @NonNull FrameLayout volumeSliderTrackActive,
      @NonNull FrameLayout volumeSliderTrackBackground) {
    this.rootView = rootView;
    this.volumeSliderThumb = volumeSliderThumb;
    this.volumeSliderTrackActive = volumeSliderTrackActive;
    this.volumeSliderTrackBackground = volumeSliderTrackBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolumeSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VolumeSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; when attachToParent is true the root is added to parent
    // afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.volume_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumeSliderBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block early skips the constructor call and falls through to the error
    // path with id still holding the id that failed.
    missingId: {
      id = R.id.volume_slider_thumb;
      ImageView volumeSliderThumb = rootView.findViewById(id);
      if (volumeSliderThumb == null) {
        break missingId;
      }

      id = R.id.volume_slider_track_active;
      FrameLayout volumeSliderTrackActive = rootView.findViewById(id);
      if (volumeSliderTrackActive == null) {
        break missingId;
      }

      id = R.id.volume_slider_track_background;
      FrameLayout volumeSliderTrackBackground = rootView.findViewById(id);
      if (volumeSliderTrackBackground == null) {
        break missingId;
      }

      // Cast after all lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new VolumeSliderBinding((ConstraintLayout) rootView, volumeSliderThumb,
          volumeSliderTrackActive, volumeSliderTrackBackground);
    }
    // Resolves the failing int id to its package:id/entry name so the exception names the absent
    // view, e.g. volume_slider_track_active.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
