/*
 * Binds the microphone_gain_tracker layout: a LinearLayout root holding a title, a SeekBar, two
 * text views for cancel and OK, and a container LinearLayout. bind looks up the five children in
 * the fixed order title, cancel, OK, seek bar, container. It returns a binding only when each is
 * present and otherwise reports the first absent one by resource name.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class MicrophoneGainTrackerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView microphoneGainTitle;

  /**
   * Typed as TextView, not Button, so the view with this ID only has to be a TextView or a
   * subclass of it.
   */
  @NonNull
  public final TextView microphonegainDialogCancel;

  @NonNull
  public final TextView microphonegainDialogOk;

  /**
   * Found under R.id.seekBar, the only camel-case ID this binding reads.
   */
  @NonNull
  public final SeekBar seekBar;

  /**
   * Found under R.id.send_log_buttons_container and exposed only as a LinearLayout.
   */
  @NonNull
  public final LinearLayout sendLogButtonsContainer;

  private MicrophoneGainTrackerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView microphoneGainTitle, @NonNull TextView microphonegainDialogCancel,
      @NonNull TextView microphonegainDialogOk, @NonNull SeekBar seekBar,
      @NonNull LinearLayout sendLogButtonsContainer) {
    this.rootView = rootView;
    this.microphoneGainTitle = microphoneGainTitle;
    this.microphonegainDialogCancel = microphonegainDialogCancel;
    this.microphonegainDialogOk = microphonegainDialogOk;
    this.seekBar = seekBar;
    this.sendLogButtonsContainer = sendLogButtonsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MicrophoneGainTrackerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MicrophoneGainTrackerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that root is the layout's LinearLayout, which the cast in bind expects.
    View root = inflater.inflate(R.layout.microphone_gain_tracker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MicrophoneGainTrackerBinding bind(@NonNull View rootView) {
    int id;
    // id changes before each lookup, so after a break it names the first missing view, and the
    // later views in the order are skipped.
    missingId: {
      id = R.id.microphone_gain_title;
      TextView microphoneGainTitle = rootView.findViewById(id);
      if (microphoneGainTitle == null) {
        break missingId;
      }

      id = R.id.microphonegain_dialog_cancel;
      TextView microphonegainDialogCancel = rootView.findViewById(id);
      if (microphonegainDialogCancel == null) {
        break missingId;
      }

      id = R.id.microphonegain_dialog_ok;
      TextView microphonegainDialogOk = rootView.findViewById(id);
      if (microphonegainDialogOk == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.send_log_buttons_container;
      LinearLayout sendLogButtonsContainer = rootView.findViewById(id);
      if (sendLogButtonsContainer == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout and runs only after all five lookups
      // succeed.
      return new MicrophoneGainTrackerBinding((LinearLayout) rootView, microphoneGainTitle,
          microphonegainDialogCancel, microphonegainDialogOk, seekBar, sendLogButtonsContainer);
    }
    // Turns the stored ID into its resource name; a layout without seekBar, for instance, fails
    // with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
