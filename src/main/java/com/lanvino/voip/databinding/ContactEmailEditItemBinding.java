/*
 * Wraps the inflated email-edit row and exposes its email field and remove icon as typed
 * references. Both inflate overloads end in bind, and bind can also be called on a view that is
 * already inflated. bind finds each child by id under the root and throws a NullPointerException
 * naming the first one it cannot find.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class ContactEmailEditItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText contactEmailEditItemEmail;

  @NonNull
  public final ImageView contactEmailEditItemRemove;

  private ContactEmailEditItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText contactEmailEditItemEmail, @NonNull ImageView contactEmailEditItemRemove) {
    this.rootView = rootView;
    this.contactEmailEditItemEmail = contactEmailEditItemEmail;
    this.contactEmailEditItemRemove = contactEmailEditItemRemove;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactEmailEditItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEmailEditItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params without adding the view. The view is
    // added afterwards only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.contact_email_edit_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEmailEditItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break from this block skips the constructor call and lands on the throw below. For
    // example, if the email field is found but the remove icon is not, id still holds the remove
    // icon's id, so that name goes into the message.
    missingId: {
      id = R.id.contact_email_edit_item_email;
      EditText contactEmailEditItemEmail = rootView.findViewById(id);
      if (contactEmailEditItemEmail == null) {
        break missingId;
      }

      id = R.id.contact_email_edit_item_remove;
      ImageView contactEmailEditItemRemove = rootView.findViewById(id);
      if (contactEmailEditItemRemove == null) {
        break missingId;
      }

      // The cast means a root of another type fails with a ClassCastException, not with the
      // missing-view error.
      return new ContactEmailEditItemBinding((ConstraintLayout) rootView, contactEmailEditItemEmail,
          contactEmailEditItemRemove);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
