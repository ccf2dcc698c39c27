/*
 * Binds a dialog layout made of a RecyclerView and an included title section, under a LinearLayout
 * root. The title is found as a plain View and wrapped in its own DialogScreenTitleBinding, so
 * callers reach its inner views through the nested binding. inflate builds
 * R.layout.buddy_request_action_layout and passes the root to bind. bind checks the recycler
 * first, then the title. It throws a NullPointerException naming the first missing id.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.DialogScreenTitleBinding;
import com.lanvino.voip.R;

public final class BuddyRequestActionLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView buddyRequestActionRecycler;

  /**
   * Holds a nested binding, not a view; the title's root view is whatever
   * DialogScreenTitleBinding.bind was given.
   */
  @NonNull
  public final DialogScreenTitleBinding buddyRequestActionTitle;

  private BuddyRequestActionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView buddyRequestActionRecycler,
      @NonNull DialogScreenTitleBinding buddyRequestActionTitle) {
    this.rootView = rootView;
    this.buddyRequestActionRecycler = buddyRequestActionRecycler;
    this.buddyRequestActionTitle = buddyRequestActionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuddyRequestActionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuddyRequestActionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below, not by the inflater.
    View root = inflater.inflate(R.layout.buddy_request_action_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuddyRequestActionLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buddy_request_action_recycler;
      RecyclerView buddyRequestActionRecycler = rootView.findViewById(id);
      if (buddyRequestActionRecycler == null) {
        break missingId;
      }

      id = R.id.buddy_request_action_title;
      // Kept as a plain View because the nested binding decides how its contents are typed.
      View buddyRequestActionTitle = rootView.findViewById(id);
      if (buddyRequestActionTitle == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind never receives null. Any exception it
      // throws passes out of this method unchanged.
      DialogScreenTitleBinding binding_buddyRequestActionTitle = DialogScreenTitleBinding.bind(buddyRequestActionTitle);

      // A root that is not a LinearLayout throws ClassCastException here, after every lookup has
      // succeeded.
      return new BuddyRequestActionLayoutBinding((LinearLayout) rootView, buddyRequestActionRecycler,
          binding_buddyRequestActionTitle);
    }
    // Reached only through a break, so id always holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
