/*
 * Binds the ssm_dev_utils_dialog layout: three EditTexts for base URL, query URL and interval, two
 * check boxes, and TextViews used as OK and Cancel buttons under a LinearLayout root. inflate
 * builds the tree and hands it to bind. bind resolves the seven children in a fixed order and
 * constructs the binding only once all are found, so each field is non-null. The binding exposes
 * views only; it reads, parses and validates none of their contents, which is left to whoever
 * handles the OK and Cancel clicks.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class SsmDevUtilsDialogBinding implements ViewBinding {
  /**
   * The root is kept private and returned by getRoot as a LinearLayout, typically the content view
   * handed to the dialog.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText ssmDevDialogBaseUrl;

  @NonNull
  public final TextView ssmDevDialogCancelButton;

  @NonNull
  public final CheckBox ssmDevDialogFeatureSsm;

  @NonNull
  public final EditText ssmDevDialogInterval;

  @NonNull
  public final TextView ssmDevDialogOkButton;

  @NonNull
  public final EditText ssmDevDialogQueryUrl;

  @NonNull
  public final CheckBox ssmDevDialogSsmEnabled;

  /**
   * Private so bind is the only way in, after each argument has passed its null check; the
   * constructor just stores the references.
   */
  private SsmDevUtilsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText ssmDevDialogBaseUrl, @NonNull TextView ssmDevDialogCancelButton,
      @NonNull CheckBox ssmDevDialogFeatureSsm, @NonNull EditText ssmDevDialogInterval,
      @NonNull TextView ssmDevDialogOkButton, @NonNull EditText ssmDevDialogQueryUrl,
      @NonNull CheckBox ssmDevDialogSsmEnabled) {
    this.rootView = rootView;
    this.ssmDevDialogBaseUrl = ssmDevDialogBaseUrl;
    this.ssmDevDialogCancelButton = ssmDevDialogCancelButton;
    this.ssmDevDialogFeatureSsm = ssmDevDialogFeatureSsm;
    this.ssmDevDialogInterval = ssmDevDialogInterval;
    this.ssmDevDialogOkButton = ssmDevDialogOkButton;
    this.ssmDevDialogQueryUrl = ssmDevDialogQueryUrl;
    this.ssmDevDialogSsmEnabled = ssmDevDialogSsmEnabled;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SsmDevUtilsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root has no container layout params until the caller
    // places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SsmDevUtilsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation from attaching; a given parent only supplies layout params,
    // and addView does the attach, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ssm_dev_utils_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SsmDevUtilsDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and each first stores its ID in id. If the base URL field is
    // present but the cancel button is missing, the break leaves id at
    // ssm_dev_dialog_cancel_button, and only that name reaches the message even if later views are
    // missing too.
    missingId: {
      id = R.id.ssm_dev_dialog_base_url;
      // A view with this ID but another class would fail with ClassCastException at this
      // assignment, not at the null check.
      EditText ssmDevDialogBaseUrl = rootView.findViewById(id);
      if (ssmDevDialogBaseUrl == null) {
        break missingId;
      }

      id = R.id.ssm_dev_dialog_cancel_button;
      TextView ssmDevDialogCancelButton = rootView.findViewById(id);
      if (ssmDevDialogCancelButton == null) {
        break missingId;
      }

      id = R.id.ssm_dev_dialog_feature_ssm;
      CheckBox ssmDevDialogFeatureSsm = rootView.findViewById(id);
      if (ssmDevDialogFeatureSsm == null) {
        break missingId;
      }

      id = R.id.ssm_dev_dialog_interval;
      EditText ssmDevDialogInterval = rootView.findViewById(id);
      if (ssmDevDialogInterval == null) {
        break missingId;
      }

      id = R.id.ssm_dev_dialog_ok_button;
      TextView ssmDevDialogOkButton = rootView.findViewById(id);
      if (ssmDevDialogOkButton == null) {
        break missingId;
      }

      id = R.id.ssm_dev_dialog_query_url;
      EditText ssmDevDialogQueryUrl = rootView.findViewById(id);
      if (ssmDevDialogQueryUrl == null) {
        break missingId;
      }

      id = R.id.ssm_dev_dialog_ssm_enabled;
      CheckBox ssmDevDialogSsmEnabled = rootView.findViewById(id);
      if (ssmDevDialogSsmEnabled == null) {
        break missingId;
      }

      // Reached only when all seven views were found; the cast requires the inflated root to be a
      // LinearLayout.
      return new SsmDevUtilsDialogBinding((LinearLayout) rootView, ssmDevDialogBaseUrl,
          ssmDevDialogCancelButton, ssmDevDialogFeatureSsm, ssmDevDialogInterval,
          ssmDevDialogOkButton, ssmDevDialogQueryUrl, ssmDevDialogSsmEnabled);
    }
    // getResourceName maps the integer in id to its package:id/entry name for a readable failure
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
