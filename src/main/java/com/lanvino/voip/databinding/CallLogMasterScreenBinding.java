/*
 * Gives the call-log master screen typed access to its empty-state text, list, tab strip, search
 * box and toolbar container. The inflate overloads create the tree from
 * R.layout.call_log_master_screen and pass its root to bind. bind looks up the five children by id
 * in field order and builds the holder only if all of them exist. Otherwise it throws, naming the
 * first id it could not find.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.uireusable.CustomSearchView;
import com.lanvino.voip.R;
import com.google.android.material.tabs.TabLayout;

public final class CallLogMasterScreenBinding implements ViewBinding {
  /**
   * bind casts to this type, and the five child fields are non-null once the holder is
   * constructed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView callLogMasterScreenEmptyView;

  @NonNull
  public final RecyclerView callLogMasterScreenRecyclerView;

  @NonNull
  public final TabLayout callLogMasterScreenTabs;

  @NonNull
  public final CustomSearchView searchView;

  @NonNull
  public final RelativeLayout toolbarLayout;

  /**
   * Private; bind is its only caller.
   */
  private CallLogMasterScreenBinding(@NonNull LinearLayout rootView,
      @NonNull TextView callLogMasterScreenEmptyView,
      @NonNull RecyclerView callLogMasterScreenRecyclerView,
      @NonNull TabLayout callLogMasterScreenTabs, @NonNull CustomSearchView searchView,
      @NonNull RelativeLayout toolbarLayout) {
    this.rootView = rootView;
    this.callLogMasterScreenEmptyView = callLogMasterScreenEmptyView;
    this.callLogMasterScreenRecyclerView = callLogMasterScreenRecyclerView;
    this.callLogMasterScreenTabs = callLogMasterScreenTabs;
    this.searchView = searchView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallLogMasterScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Behaves like the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallLogMasterScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attachToParent is true, because the addView
    // below does the attaching. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.call_log_master_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallLogMasterScreenBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Lookups run as empty view, recycler, tabs, search view, toolbar. If both the tabs and the
    // search view are missing, only the tabs id is reported.
    missingId: {
      id = R.id.call_log_master_screen_empty_view;
      TextView callLogMasterScreenEmptyView = rootView.findViewById(id);
      if (callLogMasterScreenEmptyView == null) {
        break missingId;
      }

      id = R.id.call_log_master_screen_recycler_view;
      RecyclerView callLogMasterScreenRecyclerView = rootView.findViewById(id);
      if (callLogMasterScreenRecyclerView == null) {
        break missingId;
      }

      id = R.id.call_log_master_screen_tabs;
      TabLayout callLogMasterScreenTabs = rootView.findViewById(id);
      if (callLogMasterScreenTabs == null) {
        break missingId;
      }

      id = R.id.search_view;
      CustomSearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      RelativeLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The layout's top element must be a LinearLayout, or this cast throws ClassCastException.
      return new CallLogMasterScreenBinding((LinearLayout) rootView,
          callLogMasterScreenEmptyView, callLogMasterScreenRecyclerView,
          callLogMasterScreenTabs, searchView, toolbarLayout);
    }
    // Resolves the int id left at the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
