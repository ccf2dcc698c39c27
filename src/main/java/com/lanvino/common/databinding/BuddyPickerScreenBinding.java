/*
 * Gives typed access to the buddy picker screen layout: a chips input, a no-data label, a
 * fast-scrolling list, a spinner and a toolbar. The list and the toolbar use this module's own
 * custom view classes, and the chips input comes from a chips library. Each found view is
 * therefore assigned to that specific class. As in the other holders, both inflate methods end in
 * bind, which checks five ids in order and throws naming the first absent one.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.seraphim.chips.ChipsView;

public final class BuddyPickerScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChipsView buddyPickerScreenChipsView;

  @NonNull
  public final TextView buddyPickerScreenNoData;

  @NonNull
  public final FastScrollerRecyclerView buddyPickerScreenRecycler;

  @NonNull
  public final AppCompatSpinner buddyPickerScreenSpinner;

  @NonNull
  public final Toolbar screenToolbarLeft;

  private BuddyPickerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipsView buddyPickerScreenChipsView, @NonNull TextView buddyPickerScreenNoData,
      @NonNull FastScrollerRecyclerView buddyPickerScreenRecycler,
      @NonNull AppCompatSpinner buddyPickerScreenSpinner, @NonNull Toolbar screenToolbarLeft) {
    this.rootView = rootView;
    this.buddyPickerScreenChipsView = buddyPickerScreenChipsView;
    this.buddyPickerScreenNoData = buddyPickerScreenNoData;
    this.buddyPickerScreenRecycler = buddyPickerScreenRecycler;
    this.buddyPickerScreenSpinner = buddyPickerScreenSpinner;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuddyPickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuddyPickerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root layout params from that container. Attachment still
    // follows the attachToParent flag, so bind receives the same standalone root either way.
    View root = inflater.inflate(R.layout.buddy_picker_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuddyPickerScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buddy_picker_screen_chips_view;
      // findViewById is generic, so its result is cast to ChipsView by the assignment. A view with
      // this id but another class fails here with a ClassCastException, not with the missing-view
      // error.
      ChipsView buddyPickerScreenChipsView = rootView.findViewById(id);
      if (buddyPickerScreenChipsView == null) {
        break missingId;
      }

      id = R.id.buddy_picker_screen_no_data;
      TextView buddyPickerScreenNoData = rootView.findViewById(id);
      if (buddyPickerScreenNoData == null) {
        break missingId;
      }

      id = R.id.buddy_picker_screen_recycler;
      FastScrollerRecyclerView buddyPickerScreenRecycler = rootView.findViewById(id);
      if (buddyPickerScreenRecycler == null) {
        break missingId;
      }

      id = R.id.buddy_picker_screen_spinner;
      AppCompatSpinner buddyPickerScreenSpinner = rootView.findViewById(id);
      if (buddyPickerScreenSpinner == null) {
        break missingId;
      }

      // The toolbar id is looked up last, so a layout missing it still passes the four earlier
      // checks before failing here.
      id = R.id.screen_toolbar_left;
      Toolbar screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout at the top of the layout.
      return new BuddyPickerScreenBinding((ConstraintLayout) rootView, buddyPickerScreenChipsView,
          buddyPickerScreenNoData, buddyPickerScreenRecycler, buddyPickerScreenSpinner,
          screenToolbarLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
