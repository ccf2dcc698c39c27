/*
 * Binds the sms_picker_screen layout: a ConstraintLayout root with a toolbar, a chips view, an
 * empty-state text, a progress bar and a fast-scroll recycler. inflate builds the tree and defers
 * to bind, which resolves the five children in order and only then constructs the binding, so each
 * field is non-null. If a child is absent, bind throws naming the first missing ID. Callers switch
 * between the progress, empty and list states through these fields; the binding itself sets no
 * visibility.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.seraphim.chips.ChipsView;

public final class SmsPickerScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Unlike a nested toolbar binding, this field is the Toolbar view itself found under
   * screen_toolbar_left, so its children are not pre-resolved.
   */
  @NonNull
  public final Toolbar screenToolbarLeft;

  @NonNull
  public final ChipsView smsPickerScreenChipsView;

  @NonNull
  public final TextView smsPickerScreenNoData;

  @NonNull
  public final ProgressBar smsPickerScreenProgress;

  @NonNull
  public final FastScrollerRecyclerView smsPickerScreenRecycler;

  private SmsPickerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar screenToolbarLeft, @NonNull ChipsView smsPickerScreenChipsView,
      @NonNull TextView smsPickerScreenNoData, @NonNull ProgressBar smsPickerScreenProgress,
      @NonNull FastScrollerRecyclerView smsPickerScreenRecycler) {
    this.rootView = rootView;
    this.screenToolbarLeft = screenToolbarLeft;
    this.smsPickerScreenChipsView = smsPickerScreenChipsView;
    this.smsPickerScreenNoData = smsPickerScreenNoData;
    this.smsPickerScreenProgress = smsPickerScreenProgress;
    this.smsPickerScreenRecycler = smsPickerScreenRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmsPickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmsPickerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here so a parent only supplies layout params; addView attaches the root
    // afterwards, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.sms_picker_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmsPickerScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so a break reports the view that failed. For example, if the
      // toolbar is found but the chips view is missing, the message names
      // sms_picker_screen_chips_view.
      id = R.id.screen_toolbar_left;
      Toolbar screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }

      id = R.id.sms_picker_screen_chips_view;
      ChipsView smsPickerScreenChipsView = rootView.findViewById(id);
      if (smsPickerScreenChipsView == null) {
        break missingId;
      }

      id = R.id.sms_picker_screen_no_data;
      TextView smsPickerScreenNoData = rootView.findViewById(id);
      if (smsPickerScreenNoData == null) {
        break missingId;
      }

      id = R.id.sms_picker_screen_progress;
      ProgressBar smsPickerScreenProgress = rootView.findViewById(id);
      if (smsPickerScreenProgress == null) {
        break missingId;
      }

      id = R.id.sms_picker_screen_recycler;
      FastScrollerRecyclerView smsPickerScreenRecycler = rootView.findViewById(id);
      if (smsPickerScreenRecycler == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast requires the root to be a
      // ConstraintLayout.
      return new SmsPickerScreenBinding((ConstraintLayout) rootView, screenToolbarLeft,
          smsPickerScreenChipsView, smsPickerScreenNoData, smsPickerScreenProgress,
          smsPickerScreenRecycler);
    }
    // Turns the numeric ID left in id into its resource name so the exception says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
