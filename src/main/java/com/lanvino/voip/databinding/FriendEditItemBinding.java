/*
 * Wraps the friend_edit_item layout in a holder with one final field per view. The layout is a
 * ConstraintLayout row with a phone-type label, a number field with suggestions and a guideline.
 * inflate builds the tree and passes it to bind, which looks each ID up and fails on the first one
 * missing.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class FriendEditItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView friendEditItemBPhoneType;

  @NonNull
  public final AutoCompleteTextView friendEditItemEtNumber;

  /**
   * The guideline is required even though it only positions other views; a layout without the
   * guideline ID fails bind.
   */
  @NonNull
  public final Guideline guideline;

  private FriendEditItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView friendEditItemBPhoneType,
      @NonNull AutoCompleteTextView friendEditItemEtNumber, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.friendEditItemBPhoneType = friendEditItemBPhoneType;
    this.friendEditItemEtNumber = friendEditItemEtNumber;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendEditItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendEditItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params fit it; attaching is done by hand below and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.friend_edit_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendEditItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order phone type, number, guideline, and id is set before each one, so
    // the exception after the block reports the first view found missing.
    missingId: {
      id = R.id.friend_edit_item_bPhoneType;
      TextView friendEditItemBPhoneType = rootView.findViewById(id);
      if (friendEditItemBPhoneType == null) {
        break missingId;
      }

      id = R.id.friend_edit_item_etNumber;
      AutoCompleteTextView friendEditItemEtNumber = rootView.findViewById(id);
      if (friendEditItemEtNumber == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // three children exist.
      return new FriendEditItemBinding((ConstraintLayout) rootView, friendEditItemBPhoneType,
          friendEditItemEtNumber, guideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
