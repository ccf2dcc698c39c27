/*
 * Holds typed references to the views of the collab_video_resolution layout, which is rooted in a
 * ScrollView and offers three resolution rows. Each row consists of a CheckBox, a RelativeLayout
 * and a TextView inside a shared LinearLayout container. Either inflate overload inflates the
 * layout and passes its root to bind, and bind can also be applied directly to a view already
 * inflated from that layout. bind checks ten ids in a fixed order, then returns the binding or
 * throws naming the first id it could not find.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class CollabVideoResolutionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Fields pair up by the resolution in their names, but in the smallest row the CheckBox carries
   * 854x480 while its RelativeLayout and TextView carry 848x480, so search for both spellings when
   * changing that row.
   */
  @NonNull
  public final CheckBox ckVideoResolution1280x720;

  @NonNull
  public final CheckBox ckVideoResolution1920x1080;

  @NonNull
  public final CheckBox ckVideoResolution854x480;

  /**
   * Parent container of the three resolution rows; it is separate from the ScrollView root
   * returned by getRoot.
   */
  @NonNull
  public final LinearLayout collabVideoResolutionContainer;

  @NonNull
  public final RelativeLayout layoutVideoResolution1280x720;

  @NonNull
  public final RelativeLayout layoutVideoResolution1920x1080;

  @NonNull
  public final RelativeLayout layoutVideoResolution848x480;

  @NonNull
  public final TextView txtVideoResolution1280x720;

  @NonNull
  public final TextView txtVideoResolution1920x1080;

  @NonNull
  public final TextView txtVideoResolution848x480;

  private CollabVideoResolutionBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox ckVideoResolution1280x720, @NonNull CheckBox ckVideoResolution1920x1080,
      @NonNull CheckBox ckVideoResolution854x480,
      @NonNull LinearLayout collabVideoResolutionContainer,
      @NonNull RelativeLayout layoutVideoResolution1280x720,
      @NonNull RelativeLayout layoutVideoResolution1920x1080,
      @NonNull RelativeLayout layoutVideoResolution848x480,
      @NonNull TextView txtVideoResolution1280x720, @NonNull TextView txtVideoResolution1920x1080,
      @NonNull TextView txtVideoResolution848x480) {
    this.rootView = rootView;
    this.ckVideoResolution1280x720 = ckVideoResolution1280x720;
    this.ckVideoResolution1920x1080 = ckVideoResolution1920x1080;
    this.ckVideoResolution854x480 = ckVideoResolution854x480;
    this.collabVideoResolutionContainer = collabVideoResolutionContainer;
    this.layoutVideoResolution1280x720 = layoutVideoResolution1280x720;
    this.layoutVideoResolution1920x1080 = layoutVideoResolution1920x1080;
    this.layoutVideoResolution848x480 = layoutVideoResolution848x480;
    this.txtVideoResolution1280x720 = txtVideoResolution1280x720;
    this.txtVideoResolution1920x1080 = txtVideoResolution1920x1080;
    this.txtVideoResolution848x480 = txtVideoResolution848x480;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView itself, which is the view to add to a container when this binding was
    // inflated without attaching.
    return rootView;
  }

  @NonNull
  public static CollabVideoResolutionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no parent layout params until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollabVideoResolutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view the layout root even when a parent is given, and
    // the parent only supplies layout params.
    View root = inflater.inflate(R.layout.collab_video_resolution, parent, false);
    // Attaching is done by hand after inflation; a true flag combined with a null parent throws a
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollabVideoResolutionBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id before testing for null, so a break leaves id naming the first
    // absent view and skips the rest. For example, if ck_video_resolution_854x480 is missing, the
    // message names that id and the container and row layouts are never looked up.
    missingId: {
      id = R.id.ck_video_resolution_1280x720;
      CheckBox ckVideoResolution1280x720 = rootView.findViewById(id);
      if (ckVideoResolution1280x720 == null) {
        break missingId;
      }

      id = R.id.ck_video_resolution_1920x1080;
      CheckBox ckVideoResolution1920x1080 = rootView.findViewById(id);
      if (ckVideoResolution1920x1080 == null) {
        break missingId;
      }

      id = R.id.ck_video_resolution_854x480;
      CheckBox ckVideoResolution854x480 = rootView.findViewById(id);
      if (ckVideoResolution854x480 == null) {
        break missingId;
      }

      // The id is matched exactly as written, including its mixed-case middle part, so renaming it
      // in the layout requires changing this reference as well.
      id = R.id.collab_VideoResolution_container;
      LinearLayout collabVideoResolutionContainer = rootView.findViewById(id);
      if (collabVideoResolutionContainer == null) {
        break missingId;
      }

      id = R.id.layout_video_resolution_1280x720;
      RelativeLayout layoutVideoResolution1280x720 = rootView.findViewById(id);
      if (layoutVideoResolution1280x720 == null) {
        break missingId;
      }

      id = R.id.layout_video_resolution_1920x1080;
      RelativeLayout layoutVideoResolution1920x1080 = rootView.findViewById(id);
      if (layoutVideoResolution1920x1080 == null) {
        break missingId;
      }

      id = R.id.layout_video_resolution_848x480;
      RelativeLayout layoutVideoResolution848x480 = rootView.findViewById(id);
      if (layoutVideoResolution848x480 == null) {
        break missingId;
      }

      id = R.id.txt_video_resolution_1280x720;
      TextView txtVideoResolution1280x720 = rootView.findViewById(id);
      if (txtVideoResolution1280x720 == null) {
        break missingId;
      }

      id = R.id.txt_video_resolution_1920x1080;
      TextView txtVideoResolution1920x1080 = rootView.findViewById(id);
      if (txtVideoResolution1920x1080 == null) {
        break missingId;
      }

      id = R.id.txt_video_resolution_848x480;
      TextView txtVideoResolution848x480 = rootView.findViewById(id);
      if (txtVideoResolution848x480 == null) {
        break missingId;
      }

      // All ten views were found by this point; the cast still throws ClassCastException if the
      // layout root is not a ScrollView.
      return new CollabVideoResolutionBinding((ScrollView) rootView, ckVideoResolution1280x720,
          ckVideoResolution1920x1080, ckVideoResolution854x480, collabVideoResolutionContainer,
          layoutVideoResolution1280x720, layoutVideoResolution1920x1080,
          layoutVideoResolution848x480, txtVideoResolution1280x720, txtVideoResolution1920x1080,
          txtVideoResolution848x480);
    }
    // Only reachable through a break. getResourceName converts the id left by the failed check
    // into a readable package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
