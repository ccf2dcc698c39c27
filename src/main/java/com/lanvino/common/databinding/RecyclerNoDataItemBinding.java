/*
 * Gives typed access to the recycler no-data item layout: a ConstraintLayout root with one
 * required TextView. The inflate methods create the tree and pass its root to bind. bind can also
 * be used on any existing view, and it finds the text view or throws a NullPointerException with
 * the missing id's resource name.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class RecyclerNoDataItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView recyclerNoDataItemText;

  private RecyclerNoDataItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView recyclerNoDataItemText) {
    this.rootView = rootView;
    this.recyclerNoDataItemText = recyclerNoDataItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNoDataItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNoDataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the inflated root, which bind expects. parent
    // only supplies layout params here, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_no_data_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNoDataItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.recycler_no_data_item_text;
      TextView recyclerNoDataItemText = rootView.findViewById(id);
      if (recyclerNoDataItemText == null) {
        break missingId;
      }

      // The root must be the ConstraintLayout itself; binding a child view throws
      // ClassCastException even if the text view is found beneath it.
      return new RecyclerNoDataItemBinding((ConstraintLayout) rootView, recyclerNoDataItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
