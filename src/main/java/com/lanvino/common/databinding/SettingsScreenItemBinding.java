/*
 * Binds one row of the settings_screen_item layout, giving typed access to its icon, text, badge
 * icon and badge text inside a ConstraintLayout root. inflate creates the row and passes it to
 * bind, which checks the four children in order and constructs the binding only when all are
 * present; otherwise it throws naming the first missing ID. The fields are final and set once, so
 * a binding stays tied to the views it was built from.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class SettingsScreenItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView settingsScreenItemBadgeIcon;

  @NonNull
  public final TextView settingsScreenItemBadgeText;

  @NonNull
  public final ImageView settingsScreenItemIcon;

  @NonNull
  public final TextView settingsScreenItemText;

  /**
   * Private so only bind can create instances, after every view argument has been null-checked.
   */
  private SettingsScreenItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView settingsScreenItemBadgeIcon,
      @NonNull TextView settingsScreenItemBadgeText, @NonNull ImageView settingsScreenItemIcon,
      @NonNull TextView settingsScreenItemText) {
    this.rootView = rootView;
    this.settingsScreenItemBadgeIcon = settingsScreenItemBadgeIcon;
    this.settingsScreenItemBadgeText = settingsScreenItemBadgeText;
    this.settingsScreenItemIcon = settingsScreenItemIcon;
    this.settingsScreenItemText = settingsScreenItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsScreenItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsScreenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so a given parent only shapes layout params; attaching
    // is done by addView when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_screen_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsScreenItemBinding bind(@NonNull View rootView) {
    int id;
    // The badge icon is checked first, so a row missing both the badge icon and the text reports
    // settings_screen_item_badge_icon, because id still holds that value at the break.
    missingId: {
      id = R.id.settings_screen_item_badge_icon;
      ImageView settingsScreenItemBadgeIcon = rootView.findViewById(id);
      if (settingsScreenItemBadgeIcon == null) {
        break missingId;
      }

      id = R.id.settings_screen_item_badge_text;
      TextView settingsScreenItemBadgeText = rootView.findViewById(id);
      if (settingsScreenItemBadgeText == null) {
        break missingId;
      }

      id = R.id.settings_screen_item_icon;
      ImageView settingsScreenItemIcon = rootView.findViewById(id);
      if (settingsScreenItemIcon == null) {
        break missingId;
      }

      id = R.id.settings_screen_item_text;
      TextView settingsScreenItemText = rootView.findViewById(id);
      if (settingsScreenItemText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout and throws ClassCastException if
      // it is not.
      return new SettingsScreenItemBinding((ConstraintLayout) rootView,
          settingsScreenItemBadgeIcon, settingsScreenItemBadgeText, settingsScreenItemIcon,
          settingsScreenItemText);
    }
    // The resolved resource name replaces the numeric ID in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
