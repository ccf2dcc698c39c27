/*
 * Binds the call_stats_item_v2 layout: a LinearLayout root with two TextView fields, one for each
 * looked-up id. The inflate overloads inflate the layout, optionally attach it to parent, and pass
 * the root to bind, which fills both fields or throws naming the first missing id.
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

public final class CallStatsItemV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView callStatsItemTitle;

  @NonNull
  public final TextView callStatsItemValue;

  private CallStatsItemV2Binding(@NonNull LinearLayout rootView,
      @NonNull TextView callStatsItemTitle, @NonNull TextView callStatsItemValue) {
    this.rootView = rootView;
    this.callStatsItemTitle = callStatsItemTitle;
    this.callStatsItemValue = callStatsItemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallStatsItemV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallStatsItemV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; attaching is done by addView below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.call_stats_item_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallStatsItemV2Binding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in 'id' for the error message below.
    int id;
    missingId: {
      id = R.id.call_stats_item_title;
      TextView callStatsItemTitle = (TextView) rootView.findViewById(id);
      if (callStatsItemTitle == null) {
        break missingId;
      }

      // Checked only after the title view was found, so an absent title stops bind before this
      // lookup.
      id = R.id.call_stats_item_value;
      TextView callStatsItemValue = (TextView) rootView.findViewById(id);
      if (callStatsItemValue == null) {
        break missingId;
      }

      // The LinearLayout cast runs last, after both lookups have passed, so a root of the wrong
      // type throws ClassCastException here.
      return new CallStatsItemV2Binding((LinearLayout) rootView, callStatsItemTitle,
          callStatsItemValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
