/*
 * Binds the contact_picker_screen layout: a no-data label, a progress bar, a fast-scroll contact
 * list, a search field and a toolbar. Each inflate call ends in bind, which finds the five views
 * once under the root. bind then either returns a holder whose fields stay fixed or throws naming
 * the first view it could not find. Callers keep the holder and reach the views through its
 * fields, with getRoot giving the layout's top view.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;

public final class ContactPickerScreenBinding implements ViewBinding {
  /**
   * Screen root. bind requires it to be a ConstraintLayout through a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contactPickerScreenNoData;

  @NonNull
  public final ProgressBar contactPickerScreenProgress;

  @NonNull
  public final FastScrollerRecyclerView contactPickerScreenRecycler;

  @NonNull
  public final EditText contactPickerScreenSearchText;

  /**
   * Bound straight to the Toolbar widget rather than through a nested binding. The id
   * screen_toolbar_left is the same one used by the members picker screen.
   */
  @NonNull
  public final Toolbar screenToolbarLeft;

  private ContactPickerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contactPickerScreenNoData,
      @NonNull ProgressBar contactPickerScreenProgress,
      @NonNull FastScrollerRecyclerView contactPickerScreenRecycler,
      @NonNull EditText contactPickerScreenSearchText, @NonNull Toolbar screenToolbarLeft) {
    this.rootView = rootView;
    this.contactPickerScreenNoData = contactPickerScreenNoData;
    this.contactPickerScreenProgress = contactPickerScreenProgress;
    this.contactPickerScreenRecycler = contactPickerScreenRecycler;
    this.contactPickerScreenSearchText = contactPickerScreenSearchText;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactPickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone, with no container and no layout params taken from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactPickerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed to false so bind receives the screen's own root. parent, if any, only shapes
    // layout params.
    View root = inflater.inflate(R.layout.contact_picker_screen, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactPickerScreenBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    missingId: {
      // Checked in order: no-data label, progress, list, search field, toolbar. For example, if
      // the progress bar and toolbar are both absent, the progress bar is reported.
      id = R.id.contact_picker_screen_no_data;
      TextView contactPickerScreenNoData = rootView.findViewById(id);
      if (contactPickerScreenNoData == null) {
        break missingId;
      }

      id = R.id.contact_picker_screen_progress;
      ProgressBar contactPickerScreenProgress = rootView.findViewById(id);
      if (contactPickerScreenProgress == null) {
        break missingId;
      }

      id = R.id.contact_picker_screen_recycler;
      FastScrollerRecyclerView contactPickerScreenRecycler = rootView.findViewById(id);
      if (contactPickerScreenRecycler == null) {
        break missingId;
      }

      id = R.id.contact_picker_screen_search_text;
      EditText contactPickerScreenSearchText = rootView.findViewById(id);
      if (contactPickerScreenSearchText == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      Toolbar screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }

      // Every view was found. The outer element must be a ConstraintLayout for this cast to work.
      return new ContactPickerScreenBinding((ConstraintLayout) rootView, contactPickerScreenNoData,
          contactPickerScreenProgress, contactPickerScreenRecycler, contactPickerScreenSearchText,
          screenToolbarLeft);
    }
    // Turns the id of the failed lookup into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
