/*
 * Wraps the star codes layout, whose root is a LinearLayout, and exposes that view both as the
 * root and as starCodesLinearLayout. inflate goes through bind, and bind checks for null and casts
 * with no child lookup.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class StarCodesLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout starCodesLinearLayout;

  private StarCodesLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout starCodesLinearLayout) {
    this.rootView = rootView;
    this.starCodesLinearLayout = starCodesLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StarCodesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StarCodesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Attaching happens through addView below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.star_codes_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StarCodesLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields refer to the same LinearLayout. A root of any other type throws
    // ClassCastException here.
    LinearLayout starCodesLinearLayout = (LinearLayout) rootView;

    return new StarCodesLayoutBinding((LinearLayout) rootView, starCodesLinearLayout);
  }
}
