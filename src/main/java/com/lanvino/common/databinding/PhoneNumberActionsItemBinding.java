/*
 * Binds the phone_number_actions_item layout: a ConstraintLayout root with a divider, an icon and
 * a text. inflate builds the tree and passes its root to bind, which checks the three children in
 * the order divider, icon, text. The binding is built only if all three are present; otherwise
 * bind throws, naming the first missing id. Callers then use the public fields and getRoot.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PhoneNumberActionsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so any view type with this id is accepted.
   */
  @NonNull
  public final View phoneNumberActionsItemDivider;

  @NonNull
  public final ImageView phoneNumberActionsItemIcon;

  @NonNull
  public final TextView phoneNumberActionsItemText;

  private PhoneNumberActionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View phoneNumberActionsItemDivider, @NonNull ImageView phoneNumberActionsItemIcon,
      @NonNull TextView phoneNumberActionsItemText) {
    this.rootView = rootView;
    this.phoneNumberActionsItemDivider = phoneNumberActionsItemDivider;
    this.phoneNumberActionsItemIcon = phoneNumberActionsItemIcon;
    this.phoneNumberActionsItemText = phoneNumberActionsItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneNumberActionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneNumberActionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.phone_number_actions_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneNumberActionsItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.phone_number_actions_item_divider;
      // There is no cast here, unlike the other lookups, so only absence can make this step fail.
      View phoneNumberActionsItemDivider = rootView.findViewById(id);
      if (phoneNumberActionsItemDivider == null) {
        break missingId;
      }

      id = R.id.phone_number_actions_item_icon;
      ImageView phoneNumberActionsItemIcon = (ImageView) rootView.findViewById(id);
      if (phoneNumberActionsItemIcon == null) {
        break missingId;
      }

      id = R.id.phone_number_actions_item_text;
      TextView phoneNumberActionsItemText = (TextView) rootView.findViewById(id);
      if (phoneNumberActionsItemText == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout means a tree with another root type throws
      // ClassCastException even when all three children exist.
      return new PhoneNumberActionsItemBinding((ConstraintLayout) rootView,
          phoneNumberActionsItemDivider, phoneNumberActionsItemIcon, phoneNumberActionsItemText);
    }
    // If the divider and icon are found but the text is not, id was last set to
    // phone_number_actions_item_text, so that name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
