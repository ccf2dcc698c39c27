/*
 * Binds a screen made of a RecyclerView list and a TextView for the no-data case, both found by id
 * under a LinearLayout root. inflate builds R.layout.broadworks_tab_screen, attaches it to the
 * parent only if asked, and passes the root to bind. bind checks the ids in a fixed order: the
 * recycler first, then the text. It throws a NullPointerException naming the first id missing, so
 * if both are absent, only the recycler's id is reported.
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

public final class BroadworksTabScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView broadworksTabLayoutRecycler;

  @NonNull
  public final TextView broadworksTabScreenNoData;

  private BroadworksTabScreenBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView broadworksTabLayoutRecycler,
      @NonNull TextView broadworksTabScreenNoData) {
    this.rootView = rootView;
    this.broadworksTabLayoutRecycler = broadworksTabLayoutRecycler;
    this.broadworksTabScreenNoData = broadworksTabScreenNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BroadworksTabScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BroadworksTabScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below, so the root is added to the parent at most once.
    View root = inflater.inflate(R.layout.broadworks_tab_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BroadworksTabScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // id is set before each lookup so that the error path after the block can name whichever
      // lookup failed.
      id = R.id.broadworks_tab_layout_recycler;
      RecyclerView broadworksTabLayoutRecycler = rootView.findViewById(id);
      if (broadworksTabLayoutRecycler == null) {
        break missingId;
      }

      id = R.id.broadworks_tab_screen_no_data;
      TextView broadworksTabScreenNoData = rootView.findViewById(id);
      if (broadworksTabScreenNoData == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root of the wrong class throws
      // ClassCastException only when both children are present.
      return new BroadworksTabScreenBinding((LinearLayout) rootView, broadworksTabLayoutRecycler,
          broadworksTabScreenNoData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
