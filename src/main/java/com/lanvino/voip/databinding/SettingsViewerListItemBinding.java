/*
 * Binds the settings viewer list item layout, a LinearLayout row holding three required TextViews,
 * to typed fields. inflate creates the row and passes it to bind. bind finds each TextView by ID
 * in a fixed order and refuses to build the binding if any of them is absent. Each instance keeps
 * its references to the same row's views for its whole life.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class SettingsViewerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field and the two TextView fields after it are final and non-null once the binding is
   * built, because bind rejects any row that lacks one of them.
   */
  @NonNull
  public final TextView settingsViewerListItemName;

  @NonNull
  public final TextView settingsViewerListItemType;

  @NonNull
  public final TextView settingsViewerListItemValue;

  private SettingsViewerListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView settingsViewerListItemName, @NonNull TextView settingsViewerListItemType,
      @NonNull TextView settingsViewerListItemValue) {
    this.rootView = rootView;
    this.settingsViewerListItemName = settingsViewerListItemName;
    this.settingsViewerListItemType = settingsViewerListItemType;
    this.settingsViewerListItemValue = settingsViewerListItemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsViewerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsViewerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated against the parent so that it gets matching layout parameters, but it is
    // added only by addView below. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.settings_viewer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsViewerListItemBinding bind(@NonNull View rootView) {
    // Every required view must exist; otherwise the first missing ID is reported.
    int id;
    // A failed lookup breaks out of the block with id still set to that view's ID. For example, a
    // row with a name view but no type view reports the type view's ID.
    missingId: {
      id = R.id.settings_viewer_list_item_name;
      TextView settingsViewerListItemName = rootView.findViewById(id);
      if (settingsViewerListItemName == null) {
        break missingId;
      }

      id = R.id.settings_viewer_list_item_type;
      TextView settingsViewerListItemType = rootView.findViewById(id);
      if (settingsViewerListItemType == null) {
        break missingId;
      }

      id = R.id.settings_viewer_list_item_value;
      TextView settingsViewerListItemValue = rootView.findViewById(id);
      if (settingsViewerListItemValue == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout, or it throws ClassCastException.
      return new SettingsViewerListItemBinding((LinearLayout) rootView, settingsViewerListItemName,
          settingsViewerListItemType, settingsViewerListItemValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
