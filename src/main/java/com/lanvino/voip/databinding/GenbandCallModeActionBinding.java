/*
 * Binds the call-mode action layout, a LinearLayout with a title and a RecyclerView of actions,
 * into two public final fields. bind checks the list first and then the title, throwing on
 * whichever is found missing first.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class GenbandCallModeActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the RecyclerView itself is bound; no adapter or items are set here.
   */
  @NonNull
  public final RecyclerView callModeActionList;

  @NonNull
  public final TextView callModeTitle;

  private GenbandCallModeActionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView callModeActionList, @NonNull TextView callModeTitle) {
    this.rootView = rootView;
    this.callModeActionList = callModeActionList;
    this.callModeTitle = callModeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenbandCallModeActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenbandCallModeActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps root as the inflated LinearLayout; passing true to
    // the inflater would return the parent instead, which bind would then search and cast.
    View root = inflater.inflate(R.layout.genband_call_mode_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenbandCallModeActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.call_mode_action_list;
      RecyclerView callModeActionList = rootView.findViewById(id);
      if (callModeActionList == null) {
        break missingId;
      }

      id = R.id.call_mode_title;
      TextView callModeTitle = rootView.findViewById(id);
      if (callModeTitle == null) {
        break missingId;
      }

      return new GenbandCallModeActionBinding((LinearLayout) rootView, callModeActionList,
          callModeTitle);
    }
    // id is always one of the two R.id constants at this point, so the message names either
    // call_mode_action_list or call_mode_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
