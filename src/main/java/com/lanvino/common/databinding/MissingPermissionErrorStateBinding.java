/*
 * Binds the missing_permission_error_state layout, a LinearLayout root containing a request Button
 * and a TextView. inflate creates the tree, optionally attaches it to the parent, and passes the
 * root to bind. bind finds the button first and the text second, and fails with a
 * NullPointerException naming the first missing ID.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class MissingPermissionErrorStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as Button, so the view under this ID must be a Button or a subclass; any other type
   * throws ClassCastException when findViewById's result is assigned.
   */
  @NonNull
  public final Button missingPermissionErrorStateRequestButton;

  @NonNull
  public final TextView missingPermissionErrorStateTextView;

  private MissingPermissionErrorStateBinding(@NonNull LinearLayout rootView,
      @NonNull Button missingPermissionErrorStateRequestButton,
      @NonNull TextView missingPermissionErrorStateTextView) {
    this.rootView = rootView;
    this.missingPermissionErrorStateRequestButton = missingPermissionErrorStateRequestButton;
    this.missingPermissionErrorStateTextView = missingPermissionErrorStateTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MissingPermissionErrorStateBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, leaving the placement of getRoot() to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MissingPermissionErrorStateBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.missing_permission_error_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissingPermissionErrorStateBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID before searching, so a break leaves id pointing at the view that
    // was not found; if the button is missing, the text view is never searched.
    missingId: {
      id = R.id.missing_permission_error_state_request_button;
      Button missingPermissionErrorStateRequestButton = rootView.findViewById(id);
      if (missingPermissionErrorStateRequestButton == null) {
        break missingId;
      }

      id = R.id.missing_permission_error_state_text_view;
      TextView missingPermissionErrorStateTextView = rootView.findViewById(id);
      if (missingPermissionErrorStateTextView == null) {
        break missingId;
      }

      // Reached only when both views exist. The root must be a LinearLayout, or the cast throws.
      return new MissingPermissionErrorStateBinding((LinearLayout) rootView,
          missingPermissionErrorStateRequestButton, missingPermissionErrorStateTextView);
    }
    // Uses the resource name of the missing ID so the exception message identifies which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
