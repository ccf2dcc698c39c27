/*
 * Binds the settings viewer dialog layout, a LinearLayout that holds seven required TextViews, to
 * typed fields. Both inflate overloads produce the root view and pass it to bind. bind looks up
 * the seven views one by one in a fixed order and builds the binding only when every lookup
 * succeeds. As a result, every field of a constructed instance is non-null and stays fixed.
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

public final class SettingsViewerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field and the six TextView fields after it are all final and all checked by bind, so
   * callers can set their text without any null checks.
   */
  @NonNull
  public final TextView settingsViewerDialogSettingId;

  @NonNull
  public final TextView settingsViewerDialogSettingName;

  @NonNull
  public final TextView settingsViewerDialogSettingOrigin;

  @NonNull
  public final TextView settingsViewerDialogSettingOwner;

  @NonNull
  public final TextView settingsViewerDialogSettingOwnerType;

  @NonNull
  public final TextView settingsViewerDialogSettingType;

  @NonNull
  public final TextView settingsViewerDialogSettingValue;

  private SettingsViewerDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView settingsViewerDialogSettingId,
      @NonNull TextView settingsViewerDialogSettingName,
      @NonNull TextView settingsViewerDialogSettingOrigin,
      @NonNull TextView settingsViewerDialogSettingOwner,
      @NonNull TextView settingsViewerDialogSettingOwnerType,
      @NonNull TextView settingsViewerDialogSettingType,
      @NonNull TextView settingsViewerDialogSettingValue) {
    this.rootView = rootView;
    this.settingsViewerDialogSettingId = settingsViewerDialogSettingId;
    this.settingsViewerDialogSettingName = settingsViewerDialogSettingName;
    this.settingsViewerDialogSettingOrigin = settingsViewerDialogSettingOrigin;
    this.settingsViewerDialogSettingOwner = settingsViewerDialogSettingOwner;
    this.settingsViewerDialogSettingOwnerType = settingsViewerDialogSettingOwnerType;
    this.settingsViewerDialogSettingType = settingsViewerDialogSettingType;
    this.settingsViewerDialogSettingValue = settingsViewerDialogSettingValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsViewerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsViewerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, and the parent only shapes the layout parameters. A true
    // attachToParent with a null parent cannot be attached.
    View root = inflater.inflate(R.layout.settings_viewer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsViewerDialogBinding bind(@NonNull View rootView) {
    // Every required view must exist; otherwise the first missing ID is reported.
    int id;
    // The lookups run in the order written, so only the first missing view is reported. For
    // example, if the owner and value views were both missing, owner would be named, because it is
    // checked before value.
    missingId: {
      // findViewById searches the whole subtree under the root, not just its direct children, so
      // these views may be nested inside other layouts within the dialog.
      id = R.id.settings_viewer_dialog_setting_id;
      TextView settingsViewerDialogSettingId = rootView.findViewById(id);
      if (settingsViewerDialogSettingId == null) {
        break missingId;
      }

      id = R.id.settings_viewer_dialog_setting_name;
      TextView settingsViewerDialogSettingName = rootView.findViewById(id);
      if (settingsViewerDialogSettingName == null) {
        break missingId;
      }

      id = R.id.settings_viewer_dialog_setting_origin;
      TextView settingsViewerDialogSettingOrigin = rootView.findViewById(id);
      if (settingsViewerDialogSettingOrigin == null) {
        break missingId;
      }

      id = R.id.settings_viewer_dialog_setting_owner;
      TextView settingsViewerDialogSettingOwner = rootView.findViewById(id);
      if (settingsViewerDialogSettingOwner == null) {
        break missingId;
      }

      id = R.id.settings_viewer_dialog_setting_owner_type;
      TextView settingsViewerDialogSettingOwnerType = rootView.findViewById(id);
      if (settingsViewerDialogSettingOwnerType == null) {
        break missingId;
      }

      id = R.id.settings_viewer_dialog_setting_type;
      TextView settingsViewerDialogSettingType = rootView.findViewById(id);
      if (settingsViewerDialogSettingType == null) {
        break missingId;
      }

      id = R.id.settings_viewer_dialog_setting_value;
      TextView settingsViewerDialogSettingValue = rootView.findViewById(id);
      if (settingsViewerDialogSettingValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout. If the ID lookups succeed but the root is some other
      // type, this cast throws ClassCastException rather than the missing-view exception.
      return new SettingsViewerDialogBinding((LinearLayout) rootView, settingsViewerDialogSettingId,
          settingsViewerDialogSettingName, settingsViewerDialogSettingOrigin,
          settingsViewerDialogSettingOwner, settingsViewerDialogSettingOwnerType,
          settingsViewerDialogSettingType, settingsViewerDialogSettingValue);
    }
    // getResourceName turns the numeric ID into its full resource name, of the form
    // package:type/entry, so the message names the view instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
