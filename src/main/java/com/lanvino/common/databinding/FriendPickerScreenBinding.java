/*
 * Binds a picker screen whose ConstraintLayout root holds a search field, a spinner, a
 * fast-scrolling list, an empty-state text and a toolbar. Callers either inflate through one of
 * the two overloads or bind an existing tree. Both paths end in bind, which checks five IDs in
 * order and only then calls the private constructor, so an instance never has a null field. A
 * missing view is reported as a NullPointerException carrying the ID's resource name.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;

public final class FriendPickerScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView friendPickerScreenNoData;

  @NonNull
  public final FastScrollerRecyclerView friendPickerScreenRecycler;

  @NonNull
  public final EditText friendPickerScreenSearchText;

  @NonNull
  public final AppCompatSpinner friendPickerScreenSpinner;

  /**
   * Uses the same screen_toolbar_left ID as the file picker and favorite picker screens, so this
   * lookup is not specific to this layout.
   */
  @NonNull
  public final Toolbar screenToolbarLeft;

  private FriendPickerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView friendPickerScreenNoData,
      @NonNull FastScrollerRecyclerView friendPickerScreenRecycler,
      @NonNull EditText friendPickerScreenSearchText,
      @NonNull AppCompatSpinner friendPickerScreenSpinner, @NonNull Toolbar screenToolbarLeft) {
    this.rootView = rootView;
    this.friendPickerScreenNoData = friendPickerScreenNoData;
    this.friendPickerScreenRecycler = friendPickerScreenRecycler;
    this.friendPickerScreenSearchText = friendPickerScreenSearchText;
    this.friendPickerScreenSpinner = friendPickerScreenSpinner;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendPickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendPickerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here. With attachToParent true, the root is added
    // through addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.friend_picker_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendPickerScreenBinding bind(@NonNull View rootView) {
    int id;
    // If the search field is missing, id was last set to friend_picker_screen_search_text after
    // the no-data text and the recycler resolved, so the message names that ID.
    missingId: {
      id = R.id.friend_picker_screen_no_data;
      TextView friendPickerScreenNoData = rootView.findViewById(id);
      if (friendPickerScreenNoData == null) {
        break missingId;
      }

      id = R.id.friend_picker_screen_recycler;
      FastScrollerRecyclerView friendPickerScreenRecycler = rootView.findViewById(id);
      if (friendPickerScreenRecycler == null) {
        break missingId;
      }

      id = R.id.friend_picker_screen_search_text;
      EditText friendPickerScreenSearchText = rootView.findViewById(id);
      if (friendPickerScreenSearchText == null) {
        break missingId;
      }

      id = R.id.friend_picker_screen_spinner;
      // The AppCompatSpinner type is enforced by the cast in findViewById. A view at this ID that
      // is not an AppCompatSpinner throws ClassCastException here instead of being reported as
      // missing.
      AppCompatSpinner friendPickerScreenSpinner = rootView.findViewById(id);
      if (friendPickerScreenSpinner == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      Toolbar screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }

      // The root cast happens only after all five children have resolved, so a wrong root type
      // shows up as ClassCastException, not as a missing ID.
      return new FriendPickerScreenBinding((ConstraintLayout) rootView, friendPickerScreenNoData,
          friendPickerScreenRecycler, friendPickerScreenSearchText, friendPickerScreenSpinner,
          screenToolbarLeft);
    }
    // The message ends in id/friend_picker_screen_spinner when the spinner lookup was the one that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
