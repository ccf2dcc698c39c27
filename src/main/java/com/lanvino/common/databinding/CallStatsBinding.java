/*
 * Binds the call_stats layout: a LinearLayout root with a ScrollView, an inner LinearLayout and a
 * TextView looked up by id. inflate builds the view tree and passes its root to bind, which checks
 * the three ids in order and throws a NullPointerException naming the first one it does not find.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class CallStatsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView callStatsContainer;

  @NonNull
  public final LinearLayout callStatsData;

  @NonNull
  public final TextView callStatsMessage;

  private CallStatsBinding(@NonNull LinearLayout rootView, @NonNull ScrollView callStatsContainer,
      @NonNull LinearLayout callStatsData, @NonNull TextView callStatsMessage) {
    this.rootView = rootView;
    this.callStatsContainer = callStatsContainer;
    this.callStatsData = callStatsData;
    this.callStatsMessage = callStatsMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach set to false plus the explicit addView keeps the layout params built for parent;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.call_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallStatsBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in 'id' for the error message below.
    int id;
    missingId: {
      id = R.id.call_stats_container;
      // A lookup that succeeds but returns another class fails at this cast with
      // ClassCastException rather than at the null check.
      ScrollView callStatsContainer = (ScrollView) rootView.findViewById(id);
      if (callStatsContainer == null) {
        break missingId;
      }

      id = R.id.call_stats_data;
      LinearLayout callStatsData = (LinearLayout) rootView.findViewById(id);
      if (callStatsData == null) {
        break missingId;
      }

      id = R.id.call_stats_message;
      TextView callStatsMessage = (TextView) rootView.findViewById(id);
      if (callStatsMessage == null) {
        break missingId;
      }

      return new CallStatsBinding((LinearLayout) rootView, callStatsContainer, callStatsData,
          callStatsMessage);
    }
    // When the break fires, id holds whichever id failed; for example, an absent call_stats_data
    // leaves R.id.call_stats_data, and call_stats_message is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
