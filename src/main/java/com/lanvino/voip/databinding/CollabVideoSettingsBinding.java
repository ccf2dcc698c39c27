/*
 * Holds typed references to the views of the collab_video_settings layout, which is rooted in a
 * ScrollView and offers four options: town hall and the focus, grid and ribbon video bridge modes.
 * Each option has a CheckBox, an ImageView, a RelativeLayout and a TextView, and all of them sit
 * in one LinearLayout container. Either inflate overload inflates the layout and passes its root
 * to bind, and bind can also wrap a view already inflated from that layout. bind looks up
 * seventeen ids in a fixed order and either returns the binding or throws naming the first id that
 * was not found.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class CollabVideoSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The fields come in groups of four per option, one CheckBox, ImageView, RelativeLayout and
   * TextView each, linked only by the shared suffix in their names (TownHall, VideoBridgeFocus,
   * VideoBridgeGrid, VideoBridgeRibbon).
   */
  @NonNull
  public final CheckBox ckTownHall;

  @NonNull
  public final CheckBox ckVideoBridgeFocus;

  @NonNull
  public final CheckBox ckVideoBridgeGrid;

  @NonNull
  public final CheckBox ckVideoBridgeRibbon;

  /**
   * Container holding the option rows; it is separate from the ScrollView root that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout collabVideoSettingsContainer;

  @NonNull
  public final ImageView imTownHall;

  @NonNull
  public final ImageView imVideoBridgeFocus;

  @NonNull
  public final ImageView imVideoBridgeGrid;

  @NonNull
  public final ImageView imVideoBridgeRibbon;

  @NonNull
  public final RelativeLayout layoutTownHall;

  @NonNull
  public final RelativeLayout layoutVideoBridgeFocus;

  @NonNull
  public final RelativeLayout layoutVideoBridgeGrid;

  @NonNull
  public final RelativeLayout layoutVideoBridgeRibbon;

  @NonNull
  public final TextView txtTownHall;

  @NonNull
  public final TextView txtVideoBridgeFocus;

  @NonNull
  public final TextView txtVideoBridgeGrid;

  @NonNull
  public final TextView txtVideoBridgeRibbon;

  private CollabVideoSettingsBinding(@NonNull ScrollView rootView, @NonNull CheckBox ckTownHall,
      @NonNull CheckBox ckVideoBridgeFocus, @NonNull CheckBox ckVideoBridgeGrid,
      @NonNull CheckBox ckVideoBridgeRibbon, @NonNull LinearLayout collabVideoSettingsContainer,
      @NonNull ImageView imTownHall, @NonNull ImageView imVideoBridgeFocus,
      @NonNull ImageView imVideoBridgeGrid, @NonNull ImageView imVideoBridgeRibbon,
      @NonNull RelativeLayout layoutTownHall, @NonNull RelativeLayout layoutVideoBridgeFocus,
      @NonNull RelativeLayout layoutVideoBridgeGrid,
      @NonNull RelativeLayout layoutVideoBridgeRibbon, @NonNull TextView txtTownHall,
      @NonNull TextView txtVideoBridgeFocus, @NonNull TextView txtVideoBridgeGrid,
      @NonNull TextView txtVideoBridgeRibbon) {
    this.rootView = rootView;
    this.ckTownHall = ckTownHall;
    this.ckVideoBridgeFocus = ckVideoBridgeFocus;
    this.ckVideoBridgeGrid = ckVideoBridgeGrid;
    this.ckVideoBridgeRibbon = ckVideoBridgeRibbon;
    this.collabVideoSettingsContainer = collabVideoSettingsContainer;
    this.imTownHall = imTownHall;
    this.imVideoBridgeFocus = imVideoBridgeFocus;
    this.imVideoBridgeGrid = imVideoBridgeGrid;
    this.imVideoBridgeRibbon = imVideoBridgeRibbon;
    this.layoutTownHall = layoutTownHall;
    this.layoutVideoBridgeFocus = layoutVideoBridgeFocus;
    this.layoutVideoBridgeGrid = layoutVideoBridgeGrid;
    this.layoutVideoBridgeRibbon = layoutVideoBridgeRibbon;
    this.txtTownHall = txtTownHall;
    this.txtVideoBridgeFocus = txtVideoBridgeFocus;
    this.txtVideoBridgeGrid = txtVideoBridgeGrid;
    this.txtVideoBridgeRibbon = txtVideoBridgeRibbon;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView root, which is the view a caller must add to a container when inflate
    // was called without attaching.
    return rootView;
  }

  @NonNull
  public static CollabVideoSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no parent layout params and is
    // not shown until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollabVideoSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot means the returned view is always the layout root, which bind
    // requires, while a non-null parent still provides layout params.
    View root = inflater.inflate(R.layout.collab_video_settings, parent, false);
    // Adding to the parent happens only after inflation; a true flag with a null parent throws a
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollabVideoSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its null test, so leaving the block through a break keeps id at
    // the first view that was not found. Checks run in declaration order: checkboxes, container,
    // images, layouts, then texts. For example, if im_video_bridge_grid is missing, the message
    // names it and the remaining eight lookups are skipped.
    missingId: {
      id = R.id.ck_town_hall;
      CheckBox ckTownHall = rootView.findViewById(id);
      if (ckTownHall == null) {
        break missingId;
      }

      id = R.id.ck_video_bridge_focus;
      CheckBox ckVideoBridgeFocus = rootView.findViewById(id);
      if (ckVideoBridgeFocus == null) {
        break missingId;
      }

      id = R.id.ck_video_bridge_grid;
      CheckBox ckVideoBridgeGrid = rootView.findViewById(id);
      if (ckVideoBridgeGrid == null) {
        break missingId;
      }

      id = R.id.ck_video_bridge_ribbon;
      CheckBox ckVideoBridgeRibbon = rootView.findViewById(id);
      if (ckVideoBridgeRibbon == null) {
        break missingId;
      }

      // Lookups are independent of one another, so the container is checked between the checkboxes
      // and the images only because of the fixed order, not because a later step depends on it.
      id = R.id.collab_video_settings_container;
      LinearLayout collabVideoSettingsContainer = rootView.findViewById(id);
      if (collabVideoSettingsContainer == null) {
        break missingId;
      }

      id = R.id.im_town_hall;
      ImageView imTownHall = rootView.findViewById(id);
      if (imTownHall == null) {
        break missingId;
      }

      id = R.id.im_video_bridge_focus;
      ImageView imVideoBridgeFocus = rootView.findViewById(id);
      if (imVideoBridgeFocus == null) {
        break missingId;
      }

      id = R.id.im_video_bridge_grid;
      ImageView imVideoBridgeGrid = rootView.findViewById(id);
      if (imVideoBridgeGrid == null) {
        break missingId;
      }

      id = R.id.im_video_bridge_ribbon;
      ImageView imVideoBridgeRibbon = rootView.findViewById(id);
      if (imVideoBridgeRibbon == null) {
        break missingId;
      }

      id = R.id.layout_town_hall;
      RelativeLayout layoutTownHall = rootView.findViewById(id);
      if (layoutTownHall == null) {
        break missingId;
      }

      id = R.id.layout_video_bridge_focus;
      RelativeLayout layoutVideoBridgeFocus = rootView.findViewById(id);
      if (layoutVideoBridgeFocus == null) {
        break missingId;
      }

      id = R.id.layout_video_bridge_grid;
      RelativeLayout layoutVideoBridgeGrid = rootView.findViewById(id);
      if (layoutVideoBridgeGrid == null) {
        break missingId;
      }

      id = R.id.layout_video_bridge_ribbon;
      RelativeLayout layoutVideoBridgeRibbon = rootView.findViewById(id);
      if (layoutVideoBridgeRibbon == null) {
        break missingId;
      }

      id = R.id.txt_town_hall;
      TextView txtTownHall = rootView.findViewById(id);
      if (txtTownHall == null) {
        break missingId;
      }

      id = R.id.txt_video_bridge_focus;
      TextView txtVideoBridgeFocus = rootView.findViewById(id);
      if (txtVideoBridgeFocus == null) {
        break missingId;
      }

      id = R.id.txt_video_bridge_grid;
      TextView txtVideoBridgeGrid = rootView.findViewById(id);
      if (txtVideoBridgeGrid == null) {
        break missingId;
      }

      id = R.id.txt_video_bridge_ribbon;
      TextView txtVideoBridgeRibbon = rootView.findViewById(id);
      if (txtVideoBridgeRibbon == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed. The cast then requires the layout root to
      // be a ScrollView, otherwise ClassCastException is thrown despite every child being present.
      return new CollabVideoSettingsBinding((ScrollView) rootView, ckTownHall, ckVideoBridgeFocus,
          ckVideoBridgeGrid, ckVideoBridgeRibbon, collabVideoSettingsContainer, imTownHall,
          imVideoBridgeFocus, imVideoBridgeGrid, imVideoBridgeRibbon, layoutTownHall,
          layoutVideoBridgeFocus, layoutVideoBridgeGrid, layoutVideoBridgeRibbon, txtTownHall,
          txtVideoBridgeFocus, txtVideoBridgeGrid, txtVideoBridgeRibbon);
    }
    // Only a break reaches this line. getResourceName turns the id left by the failed check into a
    // package:type/entry name, and concat appends it to the fixed prefix for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
