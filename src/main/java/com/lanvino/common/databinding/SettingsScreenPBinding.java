/*
 * Wraps the settings_screen_p layout, a LinearLayout root holding one RecyclerView for the
 * settings list. inflate builds the tree and passes it to bind, which looks up the list by ID and
 * throws naming that ID if it is missing. Instances therefore always hold a non-null list.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class SettingsScreenPBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView settingsScreenList;

  private SettingsScreenPBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView settingsScreenList) {
    this.rootView = rootView;
    this.settingsScreenList = settingsScreenList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsScreenPBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsScreenPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation; a non-null parent only supplies layout params, and addView
    // attaches it when requested.
    View root = inflater.inflate(R.layout.settings_screen_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsScreenPBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settings_screen_list;
      RecyclerView settingsScreenList = rootView.findViewById(id);
      // With a single lookup, a break here always reports settings_screen_list.
      if (settingsScreenList == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout.
      return new SettingsScreenPBinding((LinearLayout) rootView, settingsScreenList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
