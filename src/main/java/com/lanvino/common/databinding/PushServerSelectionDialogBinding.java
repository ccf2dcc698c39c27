/*
 * Binds the push server selection dialog, a LinearLayout holding thirteen required views: two
 * check boxes, three edit texts, seven text views and a spinner. bind checks the ids in
 * alphabetical order of id name and throws on the first one absent. The two fields named as dialog
 * buttons are typed TextView. Both inflate overloads finish in bind, so an instance exists only
 * when every view was found.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PushServerSelectionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox ppsAlertAllPushActivity;

  /**
   * Typed as a read-only TextView, while its dev counterpart ppsDevAuthUrl is an editable
   * EditText. The same split holds for ppsOrchUrl and ppsDevOrchUrl.
   */
  @NonNull
  public final TextView ppsAuthUrl;

  @NonNull
  public final TextView ppsCurrentPushServer;

  @NonNull
  public final TextView ppsCurrentText;

  @NonNull
  public final EditText ppsCustomSelection;

  @NonNull
  public final EditText ppsDevAuthUrl;

  /**
   * Typed TextView, so only TextView and View methods are available through this field, whatever
   * the layout uses.
   */
  @NonNull
  public final TextView ppsDevDialogCancelButton;

  @NonNull
  public final EditText ppsDevOrchUrl;

  /**
   * Typed TextView like the cancel field. Click handling goes through View listeners.
   */
  @NonNull
  public final TextView ppsDialogOkButton;

  @NonNull
  public final CheckBox ppsEnableTcpTls;

  @NonNull
  public final TextView ppsOrchUrl;

  @NonNull
  public final TextView ppsSelection;

  /**
   * Only the view reference is bound here; the spinner's adapter and items are not set up by this
   * class.
   */
  @NonNull
  public final Spinner pushServerSelectionSpinner;

  private PushServerSelectionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox ppsAlertAllPushActivity, @NonNull TextView ppsAuthUrl,
      @NonNull TextView ppsCurrentPushServer, @NonNull TextView ppsCurrentText,
      @NonNull EditText ppsCustomSelection, @NonNull EditText ppsDevAuthUrl,
      @NonNull TextView ppsDevDialogCancelButton, @NonNull EditText ppsDevOrchUrl,
      @NonNull TextView ppsDialogOkButton, @NonNull CheckBox ppsEnableTcpTls,
      @NonNull TextView ppsOrchUrl, @NonNull TextView ppsSelection,
      @NonNull Spinner pushServerSelectionSpinner) {
    this.rootView = rootView;
    this.ppsAlertAllPushActivity = ppsAlertAllPushActivity;
    this.ppsAuthUrl = ppsAuthUrl;
    this.ppsCurrentPushServer = ppsCurrentPushServer;
    this.ppsCurrentText = ppsCurrentText;
    this.ppsCustomSelection = ppsCustomSelection;
    this.ppsDevAuthUrl = ppsDevAuthUrl;
    this.ppsDevDialogCancelButton = ppsDevDialogCancelButton;
    this.ppsDevOrchUrl = ppsDevOrchUrl;
    this.ppsDialogOkButton = ppsDialogOkButton;
    this.ppsEnableTcpTls = ppsEnableTcpTls;
    this.ppsOrchUrl = ppsOrchUrl;
    this.ppsSelection = ppsSelection;
    this.pushServerSelectionSpinner = pushServerSelectionSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PushServerSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PushServerSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the dialog root that parent's layout
    // params. The manual addView below requires a non-null parent.
    View root = inflater.inflate(R.layout.push_server_selection_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PushServerSelectionDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      // Each lookup first stores its id so that a break leaves id naming the view that was
      // missing. If only pps_current_text is absent, the three views before it are found and the
      // message names pps_current_text.
      id = R.id.pps_alert_all_push_activity;
      CheckBox ppsAlertAllPushActivity = rootView.findViewById(id);
      if (ppsAlertAllPushActivity == null) {
        break missingId;
      }

      id = R.id.pps_auth_url;
      TextView ppsAuthUrl = rootView.findViewById(id);
      if (ppsAuthUrl == null) {
        break missingId;
      }

      id = R.id.pps_current_push_server;
      TextView ppsCurrentPushServer = rootView.findViewById(id);
      if (ppsCurrentPushServer == null) {
        break missingId;
      }

      id = R.id.pps_current_text;
      TextView ppsCurrentText = rootView.findViewById(id);
      if (ppsCurrentText == null) {
        break missingId;
      }

      id = R.id.pps_custom_selection;
      EditText ppsCustomSelection = rootView.findViewById(id);
      if (ppsCustomSelection == null) {
        break missingId;
      }

      id = R.id.pps_dev_auth_url;
      EditText ppsDevAuthUrl = rootView.findViewById(id);
      if (ppsDevAuthUrl == null) {
        break missingId;
      }

      id = R.id.pps_dev_dialog_cancel_button;
      TextView ppsDevDialogCancelButton = rootView.findViewById(id);
      if (ppsDevDialogCancelButton == null) {
        break missingId;
      }

      id = R.id.pps_dev_orch_url;
      EditText ppsDevOrchUrl = rootView.findViewById(id);
      if (ppsDevOrchUrl == null) {
        break missingId;
      }

      id = R.id.pps_dialog_ok_button;
      TextView ppsDialogOkButton = rootView.findViewById(id);
      if (ppsDialogOkButton == null) {
        break missingId;
      }

      id = R.id.pps_enable_tcp_tls;
      CheckBox ppsEnableTcpTls = rootView.findViewById(id);
      if (ppsEnableTcpTls == null) {
        break missingId;
      }

      id = R.id.pps_orch_url;
      TextView ppsOrchUrl = rootView.findViewById(id);
      if (ppsOrchUrl == null) {
        break missingId;
      }

      id = R.id.pps_selection;
      TextView ppsSelection = rootView.findViewById(id);
      if (ppsSelection == null) {
        break missingId;
      }

      id = R.id.push_server_selection_spinner;
      Spinner pushServerSelectionSpinner = rootView.findViewById(id);
      if (pushServerSelectionSpinner == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new PushServerSelectionDialogBinding((LinearLayout) rootView, ppsAlertAllPushActivity,
          ppsAuthUrl, ppsCurrentPushServer, ppsCurrentText, ppsCustomSelection, ppsDevAuthUrl,
          ppsDevDialogCancelButton, ppsDevOrchUrl, ppsDialogOkButton, ppsEnableTcpTls, ppsOrchUrl,
          ppsSelection, pushServerSelectionSpinner);
    }
    // The message names only the first missing id; later views that are also missing go unreported
    // until this one is restored.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
