/*
 * Connects a dialog layout of twelve input views: for each of six settings (initial delay, retry
 * count and retry delay, for both answer and unhold) there is an EditText and a TextInputLayout.
 * inflate loads the LinearLayout root, optionally attaches it, and passes it to bind. bind finds
 * all twelve views by ID in a fixed order, answer settings before unhold, and each EditText before
 * its layout. The first missing ID ends the lookup and is reported by resource name in a
 * NullPointerException, so a dialog binding exists only when every field is present.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;
import com.google.android.material.textfield.TextInputLayout;

public final class TelecomAudioFixParametersDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each setting is held as a pair: this EditText carries the text, and the matching InputLayout
   * field is looked up separately by its own ID.
   */
  @NonNull
  public final EditText telecomAudioFixAnswerInitialDelayEdit;

  /**
   * Found by its own ID, independently of the EditText above; bind does not check that the two are
   * nested.
   */
  @NonNull
  public final TextInputLayout telecomAudioFixAnswerInitialDelayInputLayout;

  /**
   * The EditText for the answer retry count, paired with the layout below.
   */
  @NonNull
  public final EditText telecomAudioFixAnswerRetryCountEdit;

  @NonNull
  public final TextInputLayout telecomAudioFixAnswerRetryCountInputLayout;

  /**
   * The EditText for the answer retry delay; the answer group ends with its layout.
   */
  @NonNull
  public final EditText telecomAudioFixAnswerRetryDelayEdit;

  @NonNull
  public final TextInputLayout telecomAudioFixAnswerRetryDelayInputLayout;

  /**
   * The first field of the unhold group, which mirrors the three answer settings in the same
   * order.
   */
  @NonNull
  public final EditText telecomAudioFixUnholdInitialDelayEdit;

  @NonNull
  public final TextInputLayout telecomAudioFixUnholdInitialDelayInputLayout;

  @NonNull
  public final EditText telecomAudioFixUnholdRetryCountEdit;

  @NonNull
  public final TextInputLayout telecomAudioFixUnholdRetryCountInputLayout;

  @NonNull
  public final EditText telecomAudioFixUnholdRetryDelayEdit;

  @NonNull
  public final TextInputLayout telecomAudioFixUnholdRetryDelayInputLayout;

  /**
   * Takes the views in the same order as bind finds them; all arguments are non-null once bind
   * reaches the constructor.
   */
  private TelecomAudioFixParametersDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText telecomAudioFixAnswerInitialDelayEdit,
      @NonNull TextInputLayout telecomAudioFixAnswerInitialDelayInputLayout,
      @NonNull EditText telecomAudioFixAnswerRetryCountEdit,
      @NonNull TextInputLayout telecomAudioFixAnswerRetryCountInputLayout,
      @NonNull EditText telecomAudioFixAnswerRetryDelayEdit,
      @NonNull TextInputLayout telecomAudioFixAnswerRetryDelayInputLayout,
      @NonNull EditText telecomAudioFixUnholdInitialDelayEdit,
      @NonNull TextInputLayout telecomAudioFixUnholdInitialDelayInputLayout,
      @NonNull EditText telecomAudioFixUnholdRetryCountEdit,
      @NonNull TextInputLayout telecomAudioFixUnholdRetryCountInputLayout,
      @NonNull EditText telecomAudioFixUnholdRetryDelayEdit,
      @NonNull TextInputLayout telecomAudioFixUnholdRetryDelayInputLayout) {
    this.rootView = rootView;
    this.telecomAudioFixAnswerInitialDelayEdit = telecomAudioFixAnswerInitialDelayEdit;
    this.telecomAudioFixAnswerInitialDelayInputLayout = telecomAudioFixAnswerInitialDelayInputLayout;
    this.telecomAudioFixAnswerRetryCountEdit = telecomAudioFixAnswerRetryCountEdit;
    this.telecomAudioFixAnswerRetryCountInputLayout = telecomAudioFixAnswerRetryCountInputLayout;
    this.telecomAudioFixAnswerRetryDelayEdit = telecomAudioFixAnswerRetryDelayEdit;
    this.telecomAudioFixAnswerRetryDelayInputLayout = telecomAudioFixAnswerRetryDelayInputLayout;
    this.telecomAudioFixUnholdInitialDelayEdit = telecomAudioFixUnholdInitialDelayEdit;
    this.telecomAudioFixUnholdInitialDelayInputLayout = telecomAudioFixUnholdInitialDelayInputLayout;
    this.telecomAudioFixUnholdRetryCountEdit = telecomAudioFixUnholdRetryCountEdit;
    this.telecomAudioFixUnholdRetryCountInputLayout = telecomAudioFixUnholdRetryCountInputLayout;
    this.telecomAudioFixUnholdRetryDelayEdit = telecomAudioFixUnholdRetryDelayEdit;
    this.telecomAudioFixUnholdRetryDelayInputLayout = telecomAudioFixUnholdRetryDelayInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TelecomAudioFixParametersDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TelecomAudioFixParametersDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the LinearLayout as the returned view; attaching, if wanted, happens on
    // the next lines.
    View root = inflater.inflate(R.layout.telecom_audio_fix_parameters_dialog, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TelecomAudioFixParametersDialogBinding bind(@NonNull View rootView) {
    // Overwritten before each of the twelve lookups, so after a break it holds the ID that was not
    // found.
    int id;
    missingId: {
      // Answer settings are checked first; a missing answer view is reported even if unhold views
      // are missing too.
      id = R.id.telecom_audio_fix_answer_initial_delay_edit;
      EditText telecomAudioFixAnswerInitialDelayEdit = rootView.findViewById(id);
      if (telecomAudioFixAnswerInitialDelayEdit == null) {
        break missingId;
      }

      // The layout wrapper is checked right after its EditText, so a pair fails on the edit before
      // the layout.
      id = R.id.telecom_audio_fix_answer_initial_delay_input_layout;
      TextInputLayout telecomAudioFixAnswerInitialDelayInputLayout = rootView.findViewById(id);
      if (telecomAudioFixAnswerInitialDelayInputLayout == null) {
        break missingId;
      }

      // The retry count pair comes second in the answer group.
      id = R.id.telecom_audio_fix_answer_retry_count_edit;
      EditText telecomAudioFixAnswerRetryCountEdit = rootView.findViewById(id);
      if (telecomAudioFixAnswerRetryCountEdit == null) {
        break missingId;
      }

      id = R.id.telecom_audio_fix_answer_retry_count_input_layout;
      TextInputLayout telecomAudioFixAnswerRetryCountInputLayout = rootView.findViewById(id);
      if (telecomAudioFixAnswerRetryCountInputLayout == null) {
        break missingId;
      }

      // The retry delay pair closes the answer group before the unhold lookups start.
      id = R.id.telecom_audio_fix_answer_retry_delay_edit;
      EditText telecomAudioFixAnswerRetryDelayEdit = rootView.findViewById(id);
      if (telecomAudioFixAnswerRetryDelayEdit == null) {
        break missingId;
      }

      id = R.id.telecom_audio_fix_answer_retry_delay_input_layout;
      TextInputLayout telecomAudioFixAnswerRetryDelayInputLayout = rootView.findViewById(id);
      if (telecomAudioFixAnswerRetryDelayInputLayout == null) {
        break missingId;
      }

      // The unhold group starts here, in the same initial delay, retry count, retry delay order as
      // the answer group.
      id = R.id.telecom_audio_fix_unhold_initial_delay_edit;
      EditText telecomAudioFixUnholdInitialDelayEdit = rootView.findViewById(id);
      if (telecomAudioFixUnholdInitialDelayEdit == null) {
        break missingId;
      }

      id = R.id.telecom_audio_fix_unhold_initial_delay_input_layout;
      TextInputLayout telecomAudioFixUnholdInitialDelayInputLayout = rootView.findViewById(id);
      if (telecomAudioFixUnholdInitialDelayInputLayout == null) {
        break missingId;
      }

      id = R.id.telecom_audio_fix_unhold_retry_count_edit;
      EditText telecomAudioFixUnholdRetryCountEdit = rootView.findViewById(id);
      if (telecomAudioFixUnholdRetryCountEdit == null) {
        break missingId;
      }

      id = R.id.telecom_audio_fix_unhold_retry_count_input_layout;
      TextInputLayout telecomAudioFixUnholdRetryCountInputLayout = rootView.findViewById(id);
      if (telecomAudioFixUnholdRetryCountInputLayout == null) {
        break missingId;
      }

      id = R.id.telecom_audio_fix_unhold_retry_delay_edit;
      EditText telecomAudioFixUnholdRetryDelayEdit = rootView.findViewById(id);
      if (telecomAudioFixUnholdRetryDelayEdit == null) {
        break missingId;
      }

      // The last lookup; passing it means all twelve views exist.
      id = R.id.telecom_audio_fix_unhold_retry_delay_input_layout;
      TextInputLayout telecomAudioFixUnholdRetryDelayInputLayout = rootView.findViewById(id);
      if (telecomAudioFixUnholdRetryDelayInputLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException even though all
      // twelve views were found.
      return new TelecomAudioFixParametersDialogBinding((LinearLayout) rootView,
          telecomAudioFixAnswerInitialDelayEdit, telecomAudioFixAnswerInitialDelayInputLayout,
          telecomAudioFixAnswerRetryCountEdit, telecomAudioFixAnswerRetryCountInputLayout,
          telecomAudioFixAnswerRetryDelayEdit, telecomAudioFixAnswerRetryDelayInputLayout,
          telecomAudioFixUnholdInitialDelayEdit, telecomAudioFixUnholdInitialDelayInputLayout,
          telecomAudioFixUnholdRetryCountEdit, telecomAudioFixUnholdRetryCountInputLayout,
          telecomAudioFixUnholdRetryDelayEdit, telecomAudioFixUnholdRetryDelayInputLayout);
    }
    // For example, if only the unhold retry count layout is missing, the first nine lookups pass,
    // and its resource name appears in the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
