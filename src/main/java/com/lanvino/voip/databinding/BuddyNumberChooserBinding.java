/*
 * Binds a layout whose LinearLayout root holds one required LinearLayout, found by its id. inflate
 * builds R.layout.buddy_number_chooser, adds it to the parent only when attachToParent is true,
 * and hands the root to bind. bind fails with a NullPointerException naming the id if that view is
 * absent.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class BuddyNumberChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found with findViewById, which checks the root itself before its descendants. This may
   * therefore be the root view or a child of it.
   */
  @NonNull
  public final LinearLayout buddyNumberChooserLinearLayout;

  private BuddyNumberChooserBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buddyNumberChooserLinearLayout) {
    this.rootView = rootView;
    this.buddyNumberChooserLinearLayout = buddyNumberChooserLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuddyNumberChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuddyNumberChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent is required here when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.buddy_number_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuddyNumberChooserBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Only one lookup exists, so any missing-view error always names this id.
      id = R.id.buddy_number_chooser_linear_layout;
      LinearLayout buddyNumberChooserLinearLayout = rootView.findViewById(id);
      if (buddyNumberChooserLinearLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new BuddyNumberChooserBinding((LinearLayout) rootView, buddyNumberChooserLinearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
