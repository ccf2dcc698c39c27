/*
 * Holds typed references to the four views of the contact_edit_item layout, whose root must be a
 * ConstraintLayout. The inflate overloads create the layout and hand its root to bind. bind looks
 * up each id in order, throws a NullPointerException naming the first one that is absent, and
 * builds an instance only after all four are found.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class ContactEditItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contactsEditItemBPhoneType;

  @NonNull
  public final AutoCompleteTextView contactsEditItemEtNumber;

  @NonNull
  public final ImageButton contactsEditItemIbDelete;

  /**
   * Guideline is a ConstraintLayout helper that is not drawn, yet it is still a required lookup,
   * so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline;

  private ContactEditItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contactsEditItemBPhoneType,
      @NonNull AutoCompleteTextView contactsEditItemEtNumber,
      @NonNull ImageButton contactsEditItemIbDelete, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.contactsEditItemBPhoneType = contactsEditItemBPhoneType;
    this.contactsEditItemEtNumber = contactsEditItemEtNumber;
    this.contactsEditItemIbDelete = contactsEditItemIbDelete;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactEditItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEditItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only to build layout parameters, and addView below does the attaching, so
    // the returned binding wraps the item root rather than the parent. A true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.contact_edit_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEditItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // A break leaves id at the failed lookup, and that id is what the exception names. For
      // example, if only the number field is missing, id holds R.id.contacts_edit_item_etNumber.
      id = R.id.contacts_edit_item_bPhoneType;
      TextView contactsEditItemBPhoneType = rootView.findViewById(id);
      if (contactsEditItemBPhoneType == null) {
        break missingId;
      }

      id = R.id.contacts_edit_item_etNumber;
      AutoCompleteTextView contactsEditItemEtNumber = rootView.findViewById(id);
      if (contactsEditItemEtNumber == null) {
        break missingId;
      }

      id = R.id.contacts_edit_item_ibDelete;
      ImageButton contactsEditItemIbDelete = rootView.findViewById(id);
      if (contactsEditItemIbDelete == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException here, after all four lookups have succeeded.
      return new ContactEditItemBinding((ConstraintLayout) rootView, contactsEditItemBPhoneType,
          contactsEditItemEtNumber, contactsEditItemIbDelete, guideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
