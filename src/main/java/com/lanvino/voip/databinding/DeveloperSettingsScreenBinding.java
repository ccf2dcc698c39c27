/*
 * inflate creates the layout and hands its root to bind, which finds the indexer and the list by
 * id. bind then wraps them with the root in an object whose fields never change. Callers reach the
 * views through the public final fields and getRoot instead of looking them up again.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.IndexLettersAZ;
import com.lanvino.voip.R;

/**
 * Typed references to the views of developer_settings_screen: the developer settings list and its A-Z indexer.
 */
public final class DeveloperSettingsScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IndexLettersAZ developerSettingsIndexer;

  @NonNull
  public final RecyclerView developerSettingsList;

  private DeveloperSettingsScreenBinding(@NonNull FrameLayout rootView,
      @NonNull IndexLettersAZ developerSettingsIndexer,
      @NonNull RecyclerView developerSettingsList) {
    this.rootView = rootView;
    this.developerSettingsIndexer = developerSettingsIndexer;
    this.developerSettingsList = developerSettingsList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeveloperSettingsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeveloperSettingsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the root afterwards lets bind work on the layout's own root.
    // parent must be non-null when attachToParent is true, or addView fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.developer_settings_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeveloperSettingsScreenBinding bind(@NonNull View rootView) {
    // The first view that is not found ends the lookups and is named in the exception.
    int id;
    // Breaking out of the labeled block skips the constructor and falls through to the throw
    // below, with id still holding the failed lookup.
    missingId: {
      id = R.id.developer_settings_indexer;
      IndexLettersAZ developerSettingsIndexer = rootView.findViewById(id);
      if (developerSettingsIndexer == null) {
        break missingId;
      }

      id = R.id.developer_settings_list;
      RecyclerView developerSettingsList = rootView.findViewById(id);
      if (developerSettingsList == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type fails with
      // ClassCastException.
      return new DeveloperSettingsScreenBinding((FrameLayout) rootView, developerSettingsIndexer,
          developerSettingsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
