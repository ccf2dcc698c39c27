/*
 * Gives typed access to the send_log layout: title, message and reference text, a description
 * field, a screen-recording check box, a progress section and six TextViews under send_log_buttons
 * IDs, plus the LinearLayouts that group them. Both inflate overloads build the tree and defer to
 * bind. bind resolves all sixteen children in a fixed order and only then calls the private
 * constructor, so any instance that exists has every field non-null. Callers keep the binding and
 * reach views through its final fields instead of calling findViewById again.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class SendLogBinding implements ViewBinding {
  /**
   * The root is private and exposed through getRoot, which returns it as a LinearLayout rather
   * than the plain View the interface declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sendLogButtonsCancel;

  @NonNull
  public final LinearLayout sendLogButtonsContainer;

  @NonNull
  public final TextView sendLogButtonsContinue;

  @NonNull
  public final TextView sendLogButtonsNo;

  @NonNull
  public final TextView sendLogButtonsOk;

  @NonNull
  public final TextView sendLogButtonsShare;

  @NonNull
  public final TextView sendLogButtonsYes;

  @NonNull
  public final EditText sendLogDescription;

  @NonNull
  public final TextView sendLogMessage;

  @NonNull
  public final LinearLayout sendLogMessageContainer;

  @NonNull
  public final ProgressBar sendLogProgressBar;

  @NonNull
  public final LinearLayout sendLogProgressContainer;

  @NonNull
  public final TextView sendLogProgressMessage;

  @NonNull
  public final TextView sendLogRefId;

  @NonNull
  public final CheckBox sendLogScreenrec;

  @NonNull
  public final TextView sendLogTitle;

  /**
   * Private so instances come only from bind, which has already null-checked every argument; the
   * constructor only stores references and does no lookups.
   */
  private SendLogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sendLogButtonsCancel,
      @NonNull LinearLayout sendLogButtonsContainer, @NonNull TextView sendLogButtonsContinue,
      @NonNull TextView sendLogButtonsNo, @NonNull TextView sendLogButtonsOk,
      @NonNull TextView sendLogButtonsShare, @NonNull TextView sendLogButtonsYes,
      @NonNull EditText sendLogDescription, @NonNull TextView sendLogMessage,
      @NonNull LinearLayout sendLogMessageContainer, @NonNull ProgressBar sendLogProgressBar,
      @NonNull LinearLayout sendLogProgressContainer, @NonNull TextView sendLogProgressMessage,
      @NonNull TextView sendLogRefId, @NonNull CheckBox sendLogScreenrec,
      @NonNull TextView sendLogTitle) {
    this.rootView = rootView;
    this.sendLogButtonsCancel = sendLogButtonsCancel;
    this.sendLogButtonsContainer = sendLogButtonsContainer;
    this.sendLogButtonsContinue = sendLogButtonsContinue;
    this.sendLogButtonsNo = sendLogButtonsNo;
    this.sendLogButtonsOk = sendLogButtonsOk;
    this.sendLogButtonsShare = sendLogButtonsShare;
    this.sendLogButtonsYes = sendLogButtonsYes;
    this.sendLogDescription = sendLogDescription;
    this.sendLogMessage = sendLogMessage;
    this.sendLogMessageContainer = sendLogMessageContainer;
    this.sendLogProgressBar = sendLogProgressBar;
    this.sendLogProgressContainer = sendLogProgressContainer;
    this.sendLogProgressMessage = sendLogProgressMessage;
    this.sendLogRefId = sendLogRefId;
    this.sendLogScreenrec = sendLogScreenrec;
    this.sendLogTitle = sendLogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendLogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means the parent, if given, only supplies layout params; attaching is
    // handled by the explicit addView below.
    View root = inflater.inflate(R.layout.send_log, parent, false);
    // attachToParent true with a null parent fails at addView, so callers that attach must pass a
    // real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendLogBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup. If send_log_buttons_cancel is found but
    // send_log_buttons_container is not, the second check breaks with id still holding the
    // container's ID. The message then names that view, not any later one that is also missing.
    missingId: {
      id = R.id.send_log_buttons_cancel;
      // findViewById searches rootView and its descendants; the result is typed by the assignment,
      // so a view with this ID but a different class fails with ClassCastException here.
      TextView sendLogButtonsCancel = rootView.findViewById(id);
      if (sendLogButtonsCancel == null) {
        break missingId;
      }

      id = R.id.send_log_buttons_container;
      LinearLayout sendLogButtonsContainer = rootView.findViewById(id);
      if (sendLogButtonsContainer == null) {
        break missingId;
      }

      id = R.id.send_log_buttons_continue;
      TextView sendLogButtonsContinue = rootView.findViewById(id);
      if (sendLogButtonsContinue == null) {
        break missingId;
      }

      id = R.id.send_log_buttons_no;
      TextView sendLogButtonsNo = rootView.findViewById(id);
      if (sendLogButtonsNo == null) {
        break missingId;
      }

      id = R.id.send_log_buttons_ok;
      TextView sendLogButtonsOk = rootView.findViewById(id);
      if (sendLogButtonsOk == null) {
        break missingId;
      }

      id = R.id.send_log_buttons_share;
      TextView sendLogButtonsShare = rootView.findViewById(id);
      if (sendLogButtonsShare == null) {
        break missingId;
      }

      id = R.id.send_log_buttons_yes;
      TextView sendLogButtonsYes = rootView.findViewById(id);
      if (sendLogButtonsYes == null) {
        break missingId;
      }

      id = R.id.send_log_description;
      EditText sendLogDescription = rootView.findViewById(id);
      if (sendLogDescription == null) {
        break missingId;
      }

      id = R.id.send_log_message;
      TextView sendLogMessage = rootView.findViewById(id);
      if (sendLogMessage == null) {
        break missingId;
      }

      id = R.id.send_log_message_container;
      LinearLayout sendLogMessageContainer = rootView.findViewById(id);
      if (sendLogMessageContainer == null) {
        break missingId;
      }

      id = R.id.send_log_progress_bar;
      ProgressBar sendLogProgressBar = rootView.findViewById(id);
      if (sendLogProgressBar == null) {
        break missingId;
      }

      id = R.id.send_log_progress_container;
      LinearLayout sendLogProgressContainer = rootView.findViewById(id);
      if (sendLogProgressContainer == null) {
        break missingId;
      }

      id = R.id.send_log_progress_message;
      TextView sendLogProgressMessage = rootView.findViewById(id);
      if (sendLogProgressMessage == null) {
        break missingId;
      }

      id = R.id.send_log_ref_id;
      TextView sendLogRefId = rootView.findViewById(id);
      if (sendLogRefId == null) {
        break missingId;
      }

      id = R.id.send_log_screenrec;
      CheckBox sendLogScreenrec = rootView.findViewById(id);
      if (sendLogScreenrec == null) {
        break missingId;
      }

      id = R.id.send_log_title;
      TextView sendLogTitle = rootView.findViewById(id);
      if (sendLogTitle == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast requires the inflated root to be
      // a LinearLayout.
      return new SendLogBinding((LinearLayout) rootView, sendLogButtonsCancel,
          sendLogButtonsContainer, sendLogButtonsContinue, sendLogButtonsNo, sendLogButtonsOk,
          sendLogButtonsShare, sendLogButtonsYes, sendLogDescription, sendLogMessage,
          sendLogMessageContainer, sendLogProgressBar, sendLogProgressContainer,
          sendLogProgressMessage, sendLogRefId, sendLogScreenrec, sendLogTitle);
    }
    // getResourceName turns the integer ID into its package:id/entry form, so the message ends in
    // something like id/send_log_title rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
