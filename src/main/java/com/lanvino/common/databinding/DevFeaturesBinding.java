/*
 * Binds the dev_features layout, a ConstraintLayout holding a RecyclerView and an IndexLettersAZ
 * view. inflate builds the view tree and calls bind. bind finds both children by id and either
 * returns a binding whose fields are never null or throws naming the first missing id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.IndexLettersAZ;

public final class DevFeaturesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as IndexLettersAZ, so the layout must declare that class (or a subclass) under this id,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final IndexLettersAZ devFeaturesIndexer;

  @NonNull
  public final RecyclerView devFeaturesRecycler;

  private DevFeaturesBinding(@NonNull ConstraintLayout rootView,
      @NonNull IndexLettersAZ devFeaturesIndexer, @NonNull RecyclerView devFeaturesRecycler) {
    this.rootView = rootView;
    this.devFeaturesIndexer = devFeaturesIndexer;
    this.devFeaturesRecycler = devFeaturesRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and attaching afterwards means bind always receives the layout root, not
    // parent.
    View root = inflater.inflate(R.layout.dev_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevFeaturesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break skips construction. For example, with the recycler missing, id is
    // dev_features_recycler when the throw runs.
    missingId: {
      id = R.id.dev_features_indexer;
      IndexLettersAZ devFeaturesIndexer = rootView.findViewById(id);
      if (devFeaturesIndexer == null) {
        break missingId;
      }

      id = R.id.dev_features_recycler;
      RecyclerView devFeaturesRecycler = rootView.findViewById(id);
      if (devFeaturesRecycler == null) {
        break missingId;
      }

      return new DevFeaturesBinding((ConstraintLayout) rootView, devFeaturesIndexer,
          devFeaturesRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
