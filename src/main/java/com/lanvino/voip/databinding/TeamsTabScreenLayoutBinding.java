/*
 * Connects the teams tab screen layout: a FrameLayout root that holds a FastScrollerRecyclerView
 * and a TextView. inflate optionally attaches the root to a parent and then calls bind. bind
 * requires both children and throws a NullPointerException naming the first missing ID.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.lanvino.voip.R;

public final class TeamsTabScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the custom fast-scroller recycler, so the view under teams_recycler must be that
   * class or a subclass.
   */
  @NonNull
  public final FastScrollerRecyclerView teamsRecycler;

  @NonNull
  public final TextView teamsTextView;

  private TeamsTabScreenLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FastScrollerRecyclerView teamsRecycler, @NonNull TextView teamsTextView) {
    this.rootView = rootView;
    this.teamsRecycler = teamsRecycler;
    this.teamsTextView = teamsTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamsTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeamsTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the FrameLayout the returned view that bind casts.
    View root = inflater.inflate(R.layout.teams_tab_screen_layout, parent, false);
    // When true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamsTabScreenLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The recycler is checked first; if both views are missing, only the recycler's ID appears
      // in the error.
      id = R.id.teams_recycler;
      FastScrollerRecyclerView teamsRecycler = rootView.findViewById(id);
      if (teamsRecycler == null) {
        break missingId;
      }

      id = R.id.teams_text_view;
      TextView teamsTextView = rootView.findViewById(id);
      if (teamsTextView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new TeamsTabScreenLayoutBinding((FrameLayout) rootView, teamsRecycler, teamsTextView);
    }
    // id still holds the ID of the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
