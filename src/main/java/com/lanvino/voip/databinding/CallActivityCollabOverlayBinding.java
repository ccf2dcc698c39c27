/*
 * Binds the collaboration overlay: a status icon plus a title and subtitle text, under a
 * ConstraintLayout root that also serves as the container field. inflate builds
 * R.layout.call_activity_collab_overlay, adds it to the parent only if asked, and passes the root
 * to bind. bind casts the root first, then checks the icon, subtitle and title ids in that order.
 * It throws a NullPointerException naming the first id that is missing.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class CallActivityCollabOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not found by id: bind assigns the root itself, so this field and getRoot() return the same
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout collabOverlayContainer;

  @NonNull
  public final ImageView collabOverlayStatusIcon;

  @NonNull
  public final TextView collabOverlayStatusSubtitle;

  @NonNull
  public final TextView collabOverlayStatusTitle;

  private CallActivityCollabOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout collabOverlayContainer,
      @NonNull ImageView collabOverlayStatusIcon,
      @NonNull TextView collabOverlayStatusSubtitle,
      @NonNull TextView collabOverlayStatusTitle) {
    this.rootView = rootView;
    this.collabOverlayContainer = collabOverlayContainer;
    this.collabOverlayStatusIcon = collabOverlayStatusIcon;
    this.collabOverlayStatusSubtitle = collabOverlayStatusSubtitle;
    this.collabOverlayStatusTitle = collabOverlayStatusTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallActivityCollabOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallActivityCollabOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.call_activity_collab_overlay, parent, false);
    // parent must be non-null on this branch, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallActivityCollabOverlayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // This cast comes before any lookup. A root that is not a ConstraintLayout throws
      // ClassCastException before any id is checked, and id is never used on that path.
      ConstraintLayout collabOverlayContainer = (ConstraintLayout) rootView;

      // If the icon and the title are both missing, the break happens here, and the exception
      // names only the icon's id.
      id = R.id.collab_overlay_status_icon;
      ImageView collabOverlayStatusIcon = rootView.findViewById(id);
      if (collabOverlayStatusIcon == null) {
        break missingId;
      }

      id = R.id.collab_overlay_status_subtitle;
      TextView collabOverlayStatusSubtitle = rootView.findViewById(id);
      if (collabOverlayStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.collab_overlay_status_title;
      TextView collabOverlayStatusTitle = rootView.findViewById(id);
      if (collabOverlayStatusTitle == null) {
        break missingId;
      }

      // The root is cast a second time for the constructor; it is the same object already held in
      // collabOverlayContainer.
      return new CallActivityCollabOverlayBinding((ConstraintLayout) rootView,
          collabOverlayContainer, collabOverlayStatusIcon, collabOverlayStatusSubtitle,
          collabOverlayStatusTitle);
    }
    // Runs only after a break, so id always holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
