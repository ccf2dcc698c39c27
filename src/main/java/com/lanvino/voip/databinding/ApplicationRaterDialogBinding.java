/*
 * Binds the rater dialog: a LinearLayout root holding a question text, a logo frame, no and yes
 * buttons, a ConstraintLayout group and a nested rate-screen group. bind resolves six ids in a
 * fixed order, turns the last one into an ApplicationRaterDialogRateScreenBinding, and only then
 * constructs this object, so a caller gets either every view or an exception naming the first
 * missing id.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class ApplicationRaterDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView areYouEnjoyingBria;

  @NonNull
  public final FrameLayout areYouEnjoyingLogo;

  @NonNull
  public final Button btnAreYouEnjoyingNo;

  @NonNull
  public final Button btnAreYouEnjoyingYesIAm;

  @NonNull
  public final ConstraintLayout groupAreYouEnjoying;

  /**
   * Holds a nested binding for the rate screen; its views are reached through this object rather
   * than directly here.
   */
  @NonNull
  public final ApplicationRaterDialogRateScreenBinding groupRate;

  private ApplicationRaterDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView areYouEnjoyingBria, @NonNull FrameLayout areYouEnjoyingLogo,
      @NonNull Button btnAreYouEnjoyingNo, @NonNull Button btnAreYouEnjoyingYesIAm,
      @NonNull ConstraintLayout groupAreYouEnjoying,
      @NonNull ApplicationRaterDialogRateScreenBinding groupRate) {
    this.rootView = rootView;
    this.areYouEnjoyingBria = areYouEnjoyingBria;
    this.areYouEnjoyingLogo = areYouEnjoyingLogo;
    this.btnAreYouEnjoyingNo = btnAreYouEnjoyingNo;
    this.btnAreYouEnjoyingYesIAm = btnAreYouEnjoyingYesIAm;
    this.groupAreYouEnjoying = groupAreYouEnjoying;
    this.groupRate = groupRate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplicationRaterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplicationRaterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params during inflation; adding happens in the
    // next step.
    View root = inflater.inflate(R.layout.application_rater_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplicationRaterDialogBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    missingId: {
      // First of six checks; with several ids absent, the earliest in this sequence is the one
      // reported.
      id = R.id.are_you_enjoying_bria;
      TextView areYouEnjoyingBria = rootView.findViewById(id);
      if (areYouEnjoyingBria == null) {
        break missingId;
      }

      id = R.id.are_you_enjoying_logo;
      FrameLayout areYouEnjoyingLogo = rootView.findViewById(id);
      if (areYouEnjoyingLogo == null) {
        break missingId;
      }

      id = R.id.btn_are_you_enjoying_no;
      Button btnAreYouEnjoyingNo = rootView.findViewById(id);
      if (btnAreYouEnjoyingNo == null) {
        break missingId;
      }

      id = R.id.btn_are_you_enjoying_yes_i_am;
      Button btnAreYouEnjoyingYesIAm = rootView.findViewById(id);
      if (btnAreYouEnjoyingYesIAm == null) {
        break missingId;
      }

      id = R.id.group_are_you_enjoying;
      ConstraintLayout groupAreYouEnjoying = rootView.findViewById(id);
      if (groupAreYouEnjoying == null) {
        break missingId;
      }

      id = R.id.group_rate;
      // Fetched as a plain View since ApplicationRaterDialogRateScreenBinding.bind takes a View.
      View groupRate = rootView.findViewById(id);
      if (groupRate == null) {
        break missingId;
      }
      // Exceptions from the nested bind pass straight out; the missingId block only handles the
      // null checks above.
      ApplicationRaterDialogRateScreenBinding binding_groupRate = ApplicationRaterDialogRateScreenBinding.bind(groupRate);

      return new ApplicationRaterDialogBinding((LinearLayout) rootView, areYouEnjoyingBria,
          areYouEnjoyingLogo, btnAreYouEnjoyingNo, btnAreYouEnjoyingYesIAm, groupAreYouEnjoying,
          binding_groupRate);
    }
    // With the five earlier lookups found but group_rate missing, id still equals R.id.group_rate,
    // so the message ends in id/group_rate.
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is appended to a fixed prefix, giving text such as Missing required view
    // with ID: followed by that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
