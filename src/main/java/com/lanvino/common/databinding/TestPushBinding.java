/*
 * Binds the test_push layout, a LinearLayout root holding a title, a message area, a progress area
 * with a bar and its own message text, a result text, and three text controls in a container.
 * inflate creates the tree unattached, optionally attaches it, and delegates to bind. bind can
 * also be given an existing tree. It looks up all eleven child views in a fixed order and builds
 * the binding only when every one is found. Containers and their contents are held as separate
 * references.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class TestPushBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView testPushButtonsCancel;

  @NonNull
  public final LinearLayout testPushButtonsContainer;

  @NonNull
  public final TextView testPushButtonsOk;

  @NonNull
  public final TextView testPushButtonsSendLog;

  @NonNull
  public final TextView testPushMessage;

  @NonNull
  public final LinearLayout testPushMessageContainer;

  /**
   * Guaranteed non-null once bind returns. bind only looks it up and leaves its visibility and
   * progress as the layout defines them.
   */
  @NonNull
  public final ProgressBar testPushProgressBar;

  @NonNull
  public final LinearLayout testPushProgressContainer;

  @NonNull
  public final TextView testPushProgressMessage;

  @NonNull
  public final TextView testPushResult;

  @NonNull
  public final TextView testPushTitle;

  /**
   * Private and called only from bind, after all eleven lookups have succeeded, so none of these
   * references can be null.
   */
  private TestPushBinding(@NonNull LinearLayout rootView, @NonNull TextView testPushButtonsCancel,
      @NonNull LinearLayout testPushButtonsContainer, @NonNull TextView testPushButtonsOk,
      @NonNull TextView testPushButtonsSendLog, @NonNull TextView testPushMessage,
      @NonNull LinearLayout testPushMessageContainer, @NonNull ProgressBar testPushProgressBar,
      @NonNull LinearLayout testPushProgressContainer, @NonNull TextView testPushProgressMessage,
      @NonNull TextView testPushResult, @NonNull TextView testPushTitle) {
    this.rootView = rootView;
    this.testPushButtonsCancel = testPushButtonsCancel;
    this.testPushButtonsContainer = testPushButtonsContainer;
    this.testPushButtonsOk = testPushButtonsOk;
    this.testPushButtonsSendLog = testPushButtonsSendLog;
    this.testPushMessage = testPushMessage;
    this.testPushMessageContainer = testPushMessageContainer;
    this.testPushProgressBar = testPushProgressBar;
    this.testPushProgressContainer = testPushProgressContainer;
    this.testPushProgressMessage = testPushProgressMessage;
    this.testPushResult = testPushResult;
    this.testPushTitle = testPushTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestPushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater call never attaches. The separate addView below returns the layout root even
    // when attaching, and it requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.test_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestPushBinding bind(@NonNull View rootView) {
    // id holds the last looked-up id so a missing required view can be reported by name.
    int id;
    // Lookups run in declaration order, cancel control first and title last. For example, if both
    // test_push_result and test_push_title are absent, only test_push_result is reported: the
    // break happens at its check, before id advances to the title.
    missingId: {
      id = R.id.test_push_buttons_cancel;
      TextView testPushButtonsCancel = rootView.findViewById(id);
      if (testPushButtonsCancel == null) {
        break missingId;
      }

      id = R.id.test_push_buttons_container;
      LinearLayout testPushButtonsContainer = rootView.findViewById(id);
      if (testPushButtonsContainer == null) {
        break missingId;
      }

      id = R.id.test_push_buttons_ok;
      TextView testPushButtonsOk = rootView.findViewById(id);
      if (testPushButtonsOk == null) {
        break missingId;
      }

      id = R.id.test_push_buttons_send_log;
      TextView testPushButtonsSendLog = rootView.findViewById(id);
      if (testPushButtonsSendLog == null) {
        break missingId;
      }

      id = R.id.test_push_message;
      TextView testPushMessage = rootView.findViewById(id);
      if (testPushMessage == null) {
        break missingId;
      }

      id = R.id.test_push_message_container;
      LinearLayout testPushMessageContainer = rootView.findViewById(id);
      if (testPushMessageContainer == null) {
        break missingId;
      }

      id = R.id.test_push_progress_bar;
      ProgressBar testPushProgressBar = rootView.findViewById(id);
      if (testPushProgressBar == null) {
        break missingId;
      }

      id = R.id.test_push_progress_container;
      LinearLayout testPushProgressContainer = rootView.findViewById(id);
      if (testPushProgressContainer == null) {
        break missingId;
      }

      id = R.id.test_push_progress_message;
      TextView testPushProgressMessage = rootView.findViewById(id);
      if (testPushProgressMessage == null) {
        break missingId;
      }

      id = R.id.test_push_result;
      TextView testPushResult = rootView.findViewById(id);
      if (testPushResult == null) {
        break missingId;
      }

      id = R.id.test_push_title;
      TextView testPushTitle = rootView.findViewById(id);
      if (testPushTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all lookups succeed. A root of another type
      // therefore passes every findViewById and then fails here with ClassCastException rather
      // than the missing-view error.
      return new TestPushBinding((LinearLayout) rootView, testPushButtonsCancel,
          testPushButtonsContainer, testPushButtonsOk, testPushButtonsSendLog, testPushMessage,
          testPushMessageContainer, testPushProgressBar, testPushProgressContainer,
          testPushProgressMessage, testPushResult, testPushTitle);
    }
    // id still holds the failing lookup's value, which getResourceName turns into a readable name
    // such as one ending in :id/test_push_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
