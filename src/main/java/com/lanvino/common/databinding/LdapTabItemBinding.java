/*
 * Binds the ldap_tab_item layout, a ConstraintLayout root that holds a circular avatar image and a
 * name text. inflate builds the view tree and optionally attaches it. bind then looks up the
 * avatar before the name and throws a NullPointerException naming the first one that is absent.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class LdapTabItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView ldapTabItemAvatar;

  @NonNull
  public final TextView ldapTabItemName;

  private LdapTabItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView ldapTabItemAvatar, @NonNull TextView ldapTabItemName) {
    this.rootView = rootView;
    this.ldapTabItemAvatar = ldapTabItemAvatar;
    this.ldapTabItemName = ldapTabItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LdapTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach the result, so the caller is responsible for
    // placing getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LdapTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ldap_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LdapTabItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so the code after the block can report exactly which ID
    // was not found. If the avatar is missing, the name is never searched.
    missingId: {
      id = R.id.ldap_tab_item_avatar;
      CircleImageView ldapTabItemAvatar = rootView.findViewById(id);
      if (ldapTabItemAvatar == null) {
        break missingId;
      }

      id = R.id.ldap_tab_item_name;
      TextView ldapTabItemName = rootView.findViewById(id);
      if (ldapTabItemName == null) {
        break missingId;
      }

      // Reached only when both views exist. The cast requires the root to be a ConstraintLayout.
      return new LdapTabItemBinding((ConstraintLayout) rootView, ldapTabItemAvatar, ldapTabItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the missing ID, not its numeric value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
