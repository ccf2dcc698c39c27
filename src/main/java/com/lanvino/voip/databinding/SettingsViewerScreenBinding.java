/*
 * Binds the settings viewer screen, a LinearLayout, to typed references for its clear image,
 * dropdown Spinner, filter EditText, IndexLettersAZ indexer and RecyclerView list. The inflate
 * overloads create the layout and pass it to bind. bind finds the five views in a fixed order and
 * builds the binding only when every one is present. All five fields are final and non-null on any
 * instance.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.IndexLettersAZ;
import com.lanvino.voip.R;

public final class SettingsViewerScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView settingsViewerClear;

  @NonNull
  public final Spinner settingsViewerDropdown;

  @NonNull
  public final EditText settingsViewerFilter;

  /**
   * IndexLettersAZ is a custom view type from the common elements package. bind only stores the
   * reference and calls nothing on it.
   */
  @NonNull
  public final IndexLettersAZ settingsViewerIndexer;

  @NonNull
  public final RecyclerView settingsViewerList;

  private SettingsViewerScreenBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView settingsViewerClear, @NonNull Spinner settingsViewerDropdown,
      @NonNull EditText settingsViewerFilter, @NonNull IndexLettersAZ settingsViewerIndexer,
      @NonNull RecyclerView settingsViewerList) {
    this.rootView = rootView;
    this.settingsViewerClear = settingsViewerClear;
    this.settingsViewerDropdown = settingsViewerDropdown;
    this.settingsViewerFilter = settingsViewerFilter;
    this.settingsViewerIndexer = settingsViewerIndexer;
    this.settingsViewerList = settingsViewerList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsViewerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsViewerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and attaching is done by addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_viewer_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsViewerScreenBinding bind(@NonNull View rootView) {
    // Every required view must exist; otherwise the first missing ID is reported.
    int id;
    // The checks stop at the first ID that cannot be found. id is left holding that ID, and the
    // code after the block reports it by resource name.
    missingId: {
      id = R.id.settings_viewer_clear;
      ImageView settingsViewerClear = rootView.findViewById(id);
      if (settingsViewerClear == null) {
        break missingId;
      }

      id = R.id.settings_viewer_dropdown;
      // findViewById is generic, so the type of the variable decides the cast. If a view with this
      // ID exists but is not a Spinner, this line throws ClassCastException rather than reporting
      // a missing view.
      Spinner settingsViewerDropdown = rootView.findViewById(id);
      if (settingsViewerDropdown == null) {
        break missingId;
      }

      id = R.id.settings_viewer_filter;
      EditText settingsViewerFilter = rootView.findViewById(id);
      if (settingsViewerFilter == null) {
        break missingId;
      }

      id = R.id.settings_viewer_indexer;
      IndexLettersAZ settingsViewerIndexer = rootView.findViewById(id);
      if (settingsViewerIndexer == null) {
        break missingId;
      }

      id = R.id.settings_viewer_list;
      RecyclerView settingsViewerList = rootView.findViewById(id);
      if (settingsViewerList == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new SettingsViewerScreenBinding((LinearLayout) rootView, settingsViewerClear,
          settingsViewerDropdown, settingsViewerFilter, settingsViewerIndexer, settingsViewerList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
