/*
 * Binds one option row of the contact_presence_select_item layout, which holds a divider and a
 * text label under a ConstraintLayout. The inflate overloads build the row detached and pass it to
 * bind. bind finds both views and returns a holder, or throws naming the one it could not find.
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

public final class ContactPresenceSelectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a bare View, so any widget type carrying this id is accepted.
   */
  @NonNull
  public final View contactPresenceSelectItemDivider;

  @NonNull
  public final TextView contactPresenceSelectItemText;

  private ContactPresenceSelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View contactPresenceSelectItemDivider,
      @NonNull TextView contactPresenceSelectItemText) {
    this.rootView = rootView;
    this.contactPresenceSelectItemDivider = contactPresenceSelectItemDivider;
    this.contactPresenceSelectItemText = contactPresenceSelectItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactPresenceSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand that inflates without a parent and leaves the row unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactPresenceSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached regardless of the flag, so the row root is what bind receives.
    View root = inflater.inflate(R.layout.contact_presence_select_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactPresenceSelectItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    missingId: {
      // The divider is checked before the text. If both are missing, the divider's id is the one
      // reported.
      id = R.id.contact_presence_select_item_divider;
      View contactPresenceSelectItemDivider = rootView.findViewById(id);
      if (contactPresenceSelectItemDivider == null) {
        break missingId;
      }

      id = R.id.contact_presence_select_item_text;
      TextView contactPresenceSelectItemText = rootView.findViewById(id);
      if (contactPresenceSelectItemText == null) {
        break missingId;
      }

      // Both views exist. The cast requires the row's root to be a ConstraintLayout.
      return new ContactPresenceSelectItemBinding((ConstraintLayout) rootView,
          contactPresenceSelectItemDivider, contactPresenceSelectItemText);
    }
    // Maps the failed id to its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
