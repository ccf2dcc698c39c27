/*
 * Binds the account_template_item_p layout, a ConstraintLayout row with a divider, an icon and a
 * name. Either inflate overload builds the row and defers to bind. bind resolves the three
 * children in that order and returns a binding holding them with the root, or throws naming the
 * first id it could not find.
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

public final class AccountTemplateItemPBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so whatever widget the layout uses for the divider is accepted.
   */
  @NonNull
  public final View accountTemplateItemDivider;

  @NonNull
  public final ImageView accountTemplateItemIcon;

  @NonNull
  public final TextView accountTemplateItemName;

  private AccountTemplateItemPBinding(@NonNull ConstraintLayout rootView,
      @NonNull View accountTemplateItemDivider, @NonNull ImageView accountTemplateItemIcon,
      @NonNull TextView accountTemplateItemName) {
    this.rootView = rootView;
    this.accountTemplateItemDivider = accountTemplateItemDivider;
    this.accountTemplateItemIcon = accountTemplateItemIcon;
    this.accountTemplateItemName = accountTemplateItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountTemplateItemPBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountTemplateItemPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true with a null parent reaches parent.addView below, which throws
    // NullPointerException, so a parent is required in that case.
    View root = inflater.inflate(R.layout.account_template_item_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountTemplateItemPBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.account_template_item_divider;
      // For example, if the divider and icon exist but the name does not, the third lookup returns
      // null and id remains R.id.account_template_item_name. Control then jumps past the return to
      // the throw.
      View accountTemplateItemDivider = rootView.findViewById(id);
      if (accountTemplateItemDivider == null) {
        break missingId;
      }

      id = R.id.account_template_item_icon;
      ImageView accountTemplateItemIcon = rootView.findViewById(id);
      if (accountTemplateItemIcon == null) {
        break missingId;
      }

      id = R.id.account_template_item_name;
      TextView accountTemplateItemName = rootView.findViewById(id);
      if (accountTemplateItemName == null) {
        break missingId;
      }

      return new AccountTemplateItemPBinding((ConstraintLayout) rootView,
          accountTemplateItemDivider, accountTemplateItemIcon, accountTemplateItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
