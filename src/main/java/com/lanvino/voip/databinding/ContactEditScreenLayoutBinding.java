/*
 * Binds the contact_edit_screen_layout, whose only looked-up child is the content view, and wraps
 * that child in a nested ContactEditScreenContentBinding. bind finds the child by id, delegates
 * all of the child's own lookups to ContactEditScreenContentBinding.bind, and stores the root as a
 * plain View, so the root may be of any class.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class ContactEditScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ContactEditScreenContentBinding contactEditScreenContentLayout;

  /**
   * Holds the root itself, the same object getRoot returns.
   */
  @NonNull
  public final View contactsEditScreenRootLayout;

  private ContactEditScreenLayoutBinding(@NonNull View rootView,
      @NonNull ContactEditScreenContentBinding contactEditScreenContentLayout,
      @NonNull View contactsEditScreenRootLayout) {
    this.rootView = rootView;
    this.contactEditScreenContentLayout = contactEditScreenContentLayout;
    this.contactsEditScreenRootLayout = contactsEditScreenRootLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactEditScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEditScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_edit_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEditScreenLayoutBinding bind(@NonNull View rootView) {
    // The lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // If this id is missing, the throw below names it. If the view is found but lacks one of its
      // own views or is not a ScrollView, the nested bind fails with that inner id or a cast error
      // instead, and this method's throw is never reached.
      id = R.id.contact_edit_screen_content_layout;
      View contactEditScreenContentLayout = rootView.findViewById(id);
      if (contactEditScreenContentLayout == null) {
        break missingId;
      }
      ContactEditScreenContentBinding binding_contactEditScreenContentLayout = ContactEditScreenContentBinding.bind(contactEditScreenContentLayout);

      // No cast is needed here, since both the field and the root are typed as View.
      View contactsEditScreenRootLayout = rootView;

      return new ContactEditScreenLayoutBinding(rootView, binding_contactEditScreenContentLayout,
          contactsEditScreenRootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
