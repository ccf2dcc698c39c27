/*
 * Binds the profile_list_screen layout, a LinearLayout root holding one RecyclerView, so callers
 * reach the list without their own lookup. inflate builds the tree and passes it to bind, which
 * either returns a binding with the list or throws naming the missing id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ProfileListScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView profileListScreenRecyclerView;

  private ProfileListScreenBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView profileListScreenRecyclerView) {
    this.rootView = rootView;
    this.profileListScreenRecyclerView = profileListScreenRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly. Inflating with the flag false keeps the inflater from attaching the root as well.
    View root = inflater.inflate(R.layout.profile_list_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileListScreenBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Only one view is required here, so the block has a single exit path: a missing RecyclerView
    // leaves id set to its id for the message below.
    missingId: {
      id = R.id.profile_list_screen_recycler_view;
      RecyclerView profileListScreenRecyclerView = rootView.findViewById(id);
      if (profileListScreenRecyclerView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout after the lookup, so a root of any other type throws
      // ClassCastException rather than the missing-view error.
      return new ProfileListScreenBinding((LinearLayout) rootView,
          profileListScreenRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
