/*
 * Binds the phone_list_item layout, whose RelativeLayout root carries two text views, one for a
 * number and one for its type. inflate builds the tree and hands it to bind, which looks the text
 * views up by id and throws a NullPointerException naming the first one not found.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PhoneListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root returned by getRoot; bind takes it from the root view rather than by a
   * lookup.
   */
  @NonNull
  public final RelativeLayout phoneListItemHolder;

  @NonNull
  public final TextView phoneListItemNumber;

  @NonNull
  public final TextView phoneListItemType;

  private PhoneListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout phoneListItemHolder, @NonNull TextView phoneListItemNumber,
      @NonNull TextView phoneListItemType) {
    this.rootView = rootView;
    this.phoneListItemHolder = phoneListItemHolder;
    this.phoneListItemNumber = phoneListItemNumber;
    this.phoneListItemType = phoneListItemType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.phone_list_item, parent, false);
    // Attachment happens here instead of in the inflater so that root stays the item's own view.
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The holder is the root itself, so it is never missing and needs no id check; id is first
      // set by the next lookup.
      RelativeLayout phoneListItemHolder = (RelativeLayout) rootView;

      id = R.id.phone_list_item_number;
      TextView phoneListItemNumber = (TextView) rootView.findViewById(id);
      if (phoneListItemNumber == null) {
        break missingId;
      }

      id = R.id.phone_list_item_type;
      TextView phoneListItemType = (TextView) rootView.findViewById(id);
      if (phoneListItemType == null) {
        break missingId;
      }

      return new PhoneListItemBinding((RelativeLayout) rootView, phoneListItemHolder,
          phoneListItemNumber, phoneListItemType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
