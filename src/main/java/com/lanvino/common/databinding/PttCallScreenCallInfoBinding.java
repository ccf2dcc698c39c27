/*
 * Binds the ptt_call_screen_call_info layout, a LinearLayout root with two TextViews for the main
 * text and the status. bind finds the main text, then the status, and throws naming the first one
 * missing. Otherwise it returns a binding holding both.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PttCallScreenCallInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pttCoordinatorMainText;

  @NonNull
  public final TextView pttCoordinatorStatus;

  private PttCallScreenCallInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pttCoordinatorMainText, @NonNull TextView pttCoordinatorStatus) {
    this.rootView = rootView;
    this.pttCoordinatorMainText = pttCoordinatorMainText;
    this.pttCoordinatorStatus = pttCoordinatorStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttCallScreenCallInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned with no parent and no parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttCallScreenCallInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the parent receives the root through addView and must not be null.
    View root = inflater.inflate(R.layout.ptt_call_screen_call_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttCallScreenCallInfoBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // If both texts are missing, only ptt_coordinator_main_text is reported, because the block
    // exits on the first null.
    missingId: {
      id = R.id.ptt_coordinator_main_text;
      TextView pttCoordinatorMainText = rootView.findViewById(id);
      if (pttCoordinatorMainText == null) {
        break missingId;
      }

      id = R.id.ptt_coordinator_status;
      TextView pttCoordinatorStatus = rootView.findViewById(id);
      if (pttCoordinatorStatus == null) {
        break missingId;
      }

      // Reached only when both texts were found. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new PttCallScreenCallInfoBinding((LinearLayout) rootView, pttCoordinatorMainText,
          pttCoordinatorStatus);
    }
    // getResourceName gives the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
