/*
 * Binds the data_migration_dialog layout, a LinearLayout root holding a buttons container and
 * title and message TextViews. Callers either inflate, which creates the view tree and passes it
 * to bind, or call bind on a tree they already have. bind checks all three children before
 * building the object, so a returned binding always has every field set.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class DataMigrationDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout rather than View, so it can take child views directly.
   */
  @NonNull
  public final LinearLayout dataMigrationDialogButtonsContainer;

  @NonNull
  public final TextView dataMigrationDialogMessageTextView;

  @NonNull
  public final TextView dataMigrationDialogTitleTextView;

  private DataMigrationDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dataMigrationDialogButtonsContainer,
      @NonNull TextView dataMigrationDialogMessageTextView,
      @NonNull TextView dataMigrationDialogTitleTextView) {
    this.rootView = rootView;
    this.dataMigrationDialogButtonsContainer = dataMigrationDialogButtonsContainer;
    this.dataMigrationDialogMessageTextView = dataMigrationDialogMessageTextView;
    this.dataMigrationDialogTitleTextView = dataMigrationDialogTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataMigrationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root keeps default layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DataMigrationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.data_migration_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataMigrationDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order with the buttons container first, so when several ids are
    // absent only the first is named in the exception.
    missingId: {
      id = R.id.data_migration_dialog_buttons_container;
      LinearLayout dataMigrationDialogButtonsContainer = rootView.findViewById(id);
      if (dataMigrationDialogButtonsContainer == null) {
        break missingId;
      }

      id = R.id.data_migration_dialog_message_text_view;
      TextView dataMigrationDialogMessageTextView = rootView.findViewById(id);
      if (dataMigrationDialogMessageTextView == null) {
        break missingId;
      }

      id = R.id.data_migration_dialog_title_text_view;
      TextView dataMigrationDialogTitleTextView = rootView.findViewById(id);
      if (dataMigrationDialogTitleTextView == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout.
      return new DataMigrationDialogBinding((LinearLayout) rootView,
          dataMigrationDialogButtonsContainer, dataMigrationDialogMessageTextView,
          dataMigrationDialogTitleTextView);
    }
    // Runs only after a break. getResourceName turns the int id into its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
