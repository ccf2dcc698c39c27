/*
 * Wraps an inflated call_log_details_screen view in an object with typed references to its
 * LinearLayout root and one RecyclerView. bind finds the RecyclerView by id, whichever inflate
 * overload led there.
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

import com.lanvino.voip.R;

public final class CallLogDetailsScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView callLogDetailsScreenRecyclerView;

  private CallLogDetailsScreenBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView callLogDetailsScreenRecyclerView) {
    this.rootView = rootView;
    this.callLogDetailsScreenRecyclerView = callLogDetailsScreenRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallLogDetailsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallLogDetailsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params. Attaching is done below so the inflater returns the
    // root, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.call_log_details_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallLogDetailsScreenBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error thrown below.
    int id;
    missingId: {
      id = R.id.call_log_details_screen_recycler_view;
      // If the view under this id is not a RecyclerView, this assignment throws a
      // ClassCastException.
      RecyclerView callLogDetailsScreenRecyclerView = rootView.findViewById(id);
      if (callLogDetailsScreenRecyclerView == null) {
        break missingId;
      }

      // The cast throws if the root is not a LinearLayout.
      return new CallLogDetailsScreenBinding((LinearLayout) rootView,
          callLogDetailsScreenRecyclerView);
    }
    // If the RecyclerView is absent, the message ends with call_log_details_screen_recycler_view's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
