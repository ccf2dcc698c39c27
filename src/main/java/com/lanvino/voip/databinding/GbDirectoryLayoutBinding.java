/*
 * Binds the gb_directory_layout layout, a LinearLayout with a directory list, a description text
 * and a progress bar, into a holder of final fields. inflate produces the tree, and bind resolves
 * the three IDs. bind throws NullPointerException with the resource name of the first ID that is
 * missing.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class GbDirectoryLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind looks up the friend_directory_* IDs, so those are the IDs the gb_directory_layout layout
   * must define.
   */
  @NonNull
  public final RecyclerView friendDirectoryLayoutRecycler;

  @NonNull
  public final TextView friendDirectoryScreenDesc;

  @NonNull
  public final ProgressBar friendDirectoryScreenProgress;

  private GbDirectoryLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView friendDirectoryLayoutRecycler,
      @NonNull TextView friendDirectoryScreenDesc,
      @NonNull ProgressBar friendDirectoryScreenProgress) {
    this.rootView = rootView;
    this.friendDirectoryLayoutRecycler = friendDirectoryLayoutRecycler;
    this.friendDirectoryScreenDesc = friendDirectoryScreenDesc;
    this.friendDirectoryScreenProgress = friendDirectoryScreenProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GbDirectoryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): with no parent, the root's own layout_
    // attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GbDirectoryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.gb_directory_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GbDirectoryLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The list is checked before the description and the progress bar, so a layout missing both
    // the list and the description reports the list.
    missingId: {
      id = R.id.friend_directory_layout_recycler;
      RecyclerView friendDirectoryLayoutRecycler = rootView.findViewById(id);
      if (friendDirectoryLayoutRecycler == null) {
        break missingId;
      }

      id = R.id.friend_directory_screen_desc;
      TextView friendDirectoryScreenDesc = rootView.findViewById(id);
      if (friendDirectoryScreenDesc == null) {
        break missingId;
      }

      id = R.id.friend_directory_screen_progress;
      ProgressBar friendDirectoryScreenProgress = rootView.findViewById(id);
      if (friendDirectoryScreenProgress == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other type throws ClassCastException
      // after all the lookups succeed.
      return new GbDirectoryLayoutBinding((LinearLayout) rootView, friendDirectoryLayoutRecycler,
          friendDirectoryScreenDesc, friendDirectoryScreenProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
