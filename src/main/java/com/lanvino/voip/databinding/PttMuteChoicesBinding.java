/*
 * Binds the ptt_mute_choices layout, a LinearLayout root holding four mute-duration Buttons. bind
 * finds each Button by id beneath the root and returns a binding only when all four exist;
 * otherwise it throws and names the first missing id. The root is exposed twice, through getRoot
 * and through pttMuteChoicesRoot, and both are the same object.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

/**
 * Typed references to the views of ptt_mute_choices: the push-to-talk mute durations.
 */
public final class PttMuteChoicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button pttMute10Button;

  @NonNull
  public final Button pttMute15Button;

  @NonNull
  public final Button pttMute5Button;

  /**
   * Same object as rootView: bind takes it straight from the root instead of looking it up.
   */
  @NonNull
  public final LinearLayout pttMuteChoicesRoot;

  @NonNull
  public final Button pttMuteUntilITurnBackOnButton;

  private PttMuteChoicesBinding(@NonNull LinearLayout rootView, @NonNull Button pttMute10Button,
      @NonNull Button pttMute15Button, @NonNull Button pttMute5Button,
      @NonNull LinearLayout pttMuteChoicesRoot, @NonNull Button pttMuteUntilITurnBackOnButton) {
    this.rootView = rootView;
    this.pttMute10Button = pttMute10Button;
    this.pttMute15Button = pttMute15Button;
    this.pttMute5Button = pttMute5Button;
    this.pttMuteChoicesRoot = pttMuteChoicesRoot;
    this.pttMuteUntilITurnBackOnButton = pttMuteUntilITurnBackOnButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttMuteChoicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttMuteChoicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The root is added with addView afterwards,
    // so a true flag with a null parent fails there.
    View root = inflater.inflate(R.layout.ptt_mute_choices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttMuteChoicesBinding bind(@NonNull View rootView) {
    // The first view that is not found ends the lookups and is named in the exception.
    int id;
    // Lookups run in the order 10, 15, 5, then until-turned-back-on. If both the 10 and the 5
    // buttons are absent, the exception names ptt_mute_10_button, in the package:id/name form that
    // getResourceName returns.
    missingId: {
      id = R.id.ptt_mute_10_button;
      Button pttMute10Button = rootView.findViewById(id);
      if (pttMute10Button == null) {
        break missingId;
      }

      id = R.id.ptt_mute_15_button;
      Button pttMute15Button = rootView.findViewById(id);
      if (pttMute15Button == null) {
        break missingId;
      }

      id = R.id.ptt_mute_5_button;
      Button pttMute5Button = rootView.findViewById(id);
      if (pttMute5Button == null) {
        break missingId;
      }

      // A cast rather than a lookup, because the root itself is the choices container. A root of
      // any other type throws ClassCastException here, before the last button is looked up.
      LinearLayout pttMuteChoicesRoot = (LinearLayout) rootView;

      id = R.id.ptt_mute_until_i_turn_back_on_button;
      Button pttMuteUntilITurnBackOnButton = rootView.findViewById(id);
      if (pttMuteUntilITurnBackOnButton == null) {
        break missingId;
      }

      return new PttMuteChoicesBinding((LinearLayout) rootView, pttMute10Button, pttMute15Button,
          pttMute5Button, pttMuteChoicesRoot, pttMuteUntilITurnBackOnButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
