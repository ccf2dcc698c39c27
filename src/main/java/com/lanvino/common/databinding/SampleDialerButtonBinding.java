/*
 * Gives typed access to a sample layout that places one DialerButton inside a FrameLayout root.
 * inflate builds the tree and calls bind, which finds the DialerButton or throws a
 * NullPointerException naming the absent id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.buttons.DialerButton;

public final class SampleDialerButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DialerButton sampleDialerView;

  private SampleDialerButtonBinding(@NonNull FrameLayout rootView,
      @NonNull DialerButton sampleDialerView) {
    this.rootView = rootView;
    this.sampleDialerView = sampleDialerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SampleDialerButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SampleDialerButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind gets the layout root; when attachToParent is
    // true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.sample_dialer_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SampleDialerButtonBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.sample_dialer_view;
      // The generic findViewById casts at this assignment, so a view with this id that is not a
      // DialerButton throws ClassCastException instead of being reported as missing.
      DialerButton sampleDialerView = rootView.findViewById(id);
      if (sampleDialerView == null) {
        break missingId;
      }

      return new SampleDialerButtonBinding((FrameLayout) rootView, sampleDialerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
