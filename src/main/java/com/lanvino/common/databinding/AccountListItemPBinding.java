/*
 * Gives typed access to the nine child views of the account_list_item_p layout. The root is a
 * LinearLayout row with three text views, a SwitchCompat, an icon FrameLayout and four ImageViews.
 * Callers inflate a fresh tree through either inflate overload or wrap an existing one with bind,
 * and both paths end in bind. bind resolves every child by id in a fixed order before the private
 * constructor stores them. The resulting object holds only final references, so it keeps no state
 * beyond the views it was built from.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class AccountListItemPBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountItemError;

  @NonNull
  public final TextView accountItemInfo;

  @NonNull
  public final TextView accountItemName;

  @NonNull
  public final SwitchCompat accountItemSwitch;

  @NonNull
  public final FrameLayout accountListItemIconContainer;

  @NonNull
  public final ImageView accountListItemMainIcon;

  @NonNull
  public final ImageView accountListItemPushIcon;

  @NonNull
  public final ImageView accountListItemSyncIcon;

  @NonNull
  public final ImageView accountListPrimaryIndicator;

  private AccountListItemPBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountItemError, @NonNull TextView accountItemInfo,
      @NonNull TextView accountItemName, @NonNull SwitchCompat accountItemSwitch,
      @NonNull FrameLayout accountListItemIconContainer, @NonNull ImageView accountListItemMainIcon,
      @NonNull ImageView accountListItemPushIcon, @NonNull ImageView accountListItemSyncIcon,
      @NonNull ImageView accountListPrimaryIndicator) {
    this.rootView = rootView;
    this.accountItemError = accountItemError;
    this.accountItemInfo = accountItemInfo;
    this.accountItemName = accountItemName;
    this.accountItemSwitch = accountItemSwitch;
    this.accountListItemIconContainer = accountListItemIconContainer;
    this.accountListItemMainIcon = accountListItemMainIcon;
    this.accountListItemPushIcon = accountListItemPushIcon;
    this.accountListItemSyncIcon = accountListItemSyncIcon;
    this.accountListPrimaryIndicator = accountListPrimaryIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountListItemPBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountListItemPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The one-argument inflate reaches here with a null parent and false. With a real parent, the
    // view gets that parent's layout parameters even though attaching happens separately.
    // Returning root keeps the result the row itself rather than the parent.
    View root = inflater.inflate(R.layout.account_list_item_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountListItemPBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still names the lookup
    // that failed, which the error message below reports.
    int id;
    missingId: {
      // Each lookup searches rootView and its descendants. The first null breaks out at once, so
      // later ids are never checked and only one missing view is reported per call.
      id = R.id.account_item_error;
      TextView accountItemError = rootView.findViewById(id);
      if (accountItemError == null) {
        break missingId;
      }

      id = R.id.account_item_info;
      TextView accountItemInfo = rootView.findViewById(id);
      if (accountItemInfo == null) {
        break missingId;
      }

      id = R.id.account_item_name;
      TextView accountItemName = rootView.findViewById(id);
      if (accountItemName == null) {
        break missingId;
      }

      id = R.id.account_item_switch;
      SwitchCompat accountItemSwitch = rootView.findViewById(id);
      if (accountItemSwitch == null) {
        break missingId;
      }

      id = R.id.account_list_item_icon_container;
      FrameLayout accountListItemIconContainer = rootView.findViewById(id);
      if (accountListItemIconContainer == null) {
        break missingId;
      }

      id = R.id.account_list_item_main_icon;
      ImageView accountListItemMainIcon = rootView.findViewById(id);
      if (accountListItemMainIcon == null) {
        break missingId;
      }

      id = R.id.account_list_item_push_icon;
      ImageView accountListItemPushIcon = rootView.findViewById(id);
      if (accountListItemPushIcon == null) {
        break missingId;
      }

      id = R.id.account_list_item_sync_icon;
      ImageView accountListItemSyncIcon = rootView.findViewById(id);
      if (accountListItemSyncIcon == null) {
        break missingId;
      }

      id = R.id.account_list_primary_indicator;
      ImageView accountListPrimaryIndicator = rootView.findViewById(id);
      if (accountListPrimaryIndicator == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout; a root of another type fails with
      // ClassCastException rather than the missing-view exception.
      return new AccountListItemPBinding((LinearLayout) rootView, accountItemError, accountItemInfo,
          accountItemName, accountItemSwitch, accountListItemIconContainer,
          accountListItemMainIcon, accountListItemPushIcon, accountListItemSyncIcon,
          accountListPrimaryIndicator);
    }
    // getResourceName turns the numeric id into a package:type/entry string. For example, a row
    // lacking account_item_switch passes the error, info and name lookups, then yields a message
    // ending in id/account_item_switch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
