/*
 * Binds the dialer_screen_recycler_layout tree, whose root must be a FrameLayout, to typed fields:
 * a no-results text view, a FastScrollerRecyclerView and a nested
 * MissingPermissionErrorStateBinding. The inflate methods create the tree and pass it to bind.
 * bind resolves the three children in a fixed order and throws a NullPointerException naming the
 * first absent id. If every child is found but the root is not a FrameLayout, it throws a
 * ClassCastException instead.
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
import com.lanvino.common.databinding.MissingPermissionErrorStateBinding;
import com.lanvino.voip.R;

public final class DialerScreenRecyclerLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView dialerScreenNoResults;

  @NonNull
  public final FastScrollerRecyclerView dialerScreenRecycler;

  /**
   * Built by MissingPermissionErrorStateBinding.bind on the child view, so that binding's own
   * required views must be present too.
   */
  @NonNull
  public final MissingPermissionErrorStateBinding dialerScreenRequestPermissionLayout;

  private DialerScreenRecyclerLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView dialerScreenNoResults,
      @NonNull FastScrollerRecyclerView dialerScreenRecycler,
      @NonNull MissingPermissionErrorStateBinding dialerScreenRequestPermissionLayout) {
    this.rootView = rootView;
    this.dialerScreenNoResults = dialerScreenNoResults;
    this.dialerScreenRecycler = dialerScreenRecycler;
    this.dialerScreenRequestPermissionLayout = dialerScreenRequestPermissionLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialerScreenRecyclerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialerScreenRecyclerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout parameters only; the view is attached below if
    // requested.
    View root = inflater.inflate(R.layout.dialer_screen_recycler_layout, parent, false);
    // parent must be non-null here, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialerScreenRecyclerLayoutBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id set for the error below.
    int id;
    // Children are checked in the order listed, and only the first missing one is reported; if
    // both dialer_screen_no_results and dialer_screen_recycler are absent, the message names
    // dialer_screen_no_results.
    missingId: {
      id = R.id.dialer_screen_no_results;
      TextView dialerScreenNoResults = rootView.findViewById(id);
      if (dialerScreenNoResults == null) {
        break missingId;
      }

      id = R.id.dialer_screen_recycler;
      FastScrollerRecyclerView dialerScreenRecycler = rootView.findViewById(id);
      if (dialerScreenRecycler == null) {
        break missingId;
      }

      id = R.id.dialer_screen_request_permission_layout;
      View dialerScreenRequestPermissionLayout = rootView.findViewById(id);
      if (dialerScreenRequestPermissionLayout == null) {
        break missingId;
      }
      // A failure inside this nested bind throws from there with that layout's own missing id.
      MissingPermissionErrorStateBinding binding_dialerScreenRequestPermissionLayout = MissingPermissionErrorStateBinding.bind(dialerScreenRequestPermissionLayout);

      // The cast runs only after all three children are found, so a wrong root type shows up as a
      // ClassCastException, not the missing-view error.
      return new DialerScreenRecyclerLayoutBinding((FrameLayout) rootView, dialerScreenNoResults,
          dialerScreenRecycler, binding_dialerScreenRequestPermissionLayout);
    }
    // Reached only through a break, with id still holding the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
