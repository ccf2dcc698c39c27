/*
 * Gives typed access to the recycler loading item layout: a ConstraintLayout root with one
 * required ProgressBar. Both inflate methods build the view tree and end in bind, which can also
 * be called on an existing view. bind finds the progress bar or throws a NullPointerException
 * naming its id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class RecyclerLoadingItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar recyclerLoadingItemProgress;

  private RecyclerLoadingItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar recyclerLoadingItemProgress) {
    this.rootView = rootView;
    this.recyclerLoadingItemProgress = recyclerLoadingItemProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerLoadingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout params come from a parent, and the root stays unattached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerLoadingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the returned view the layout root rather than the parent. If
    // attachToParent is true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.recycler_loading_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerLoadingItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.recycler_loading_item_progress;
      ProgressBar recyclerLoadingItemProgress = rootView.findViewById(id);
      if (recyclerLoadingItemProgress == null) {
        break missingId;
      }

      // The view given to bind must be the ConstraintLayout root itself; binding a child or
      // another layout type throws ClassCastException even after the progress bar was found.
      return new RecyclerLoadingItemBinding((ConstraintLayout) rootView,
          recyclerLoadingItemProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
