/*
 * Binds the account_select_list_item_v2 layout, a ConstraintLayout row, to seven typed fields: two
 * text views, a divider, a status FrameLayout, two status ImageViews and a selected indicator.
 * inflate builds the row from the resource and delegates to bind, and bind may also be called
 * directly on a row that is already inflated. Either way, the binding is created only after every
 * child has been found, so a caller never receives a partly filled instance.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class AccountSelectListItemV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountSelectBadgeInfo;

  /**
   * Typed as plain View, so any widget carrying this id satisfies the lookup, while the other
   * fields require their declared widget classes.
   */
  @NonNull
  public final View accountSelectListItemDivider;

  @NonNull
  public final TextView accountSelectListItemName;

  @NonNull
  public final FrameLayout accountSelectListItemStatusContainer;

  @NonNull
  public final ImageView accountSelectListItemStatusGcmIcon;

  @NonNull
  public final ImageView accountSelectListItemStatusMainIcon;

  @NonNull
  public final ImageView accountSelectListSelectedIndicator;

  private AccountSelectListItemV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountSelectBadgeInfo, @NonNull View accountSelectListItemDivider,
      @NonNull TextView accountSelectListItemName,
      @NonNull FrameLayout accountSelectListItemStatusContainer,
      @NonNull ImageView accountSelectListItemStatusGcmIcon,
      @NonNull ImageView accountSelectListItemStatusMainIcon,
      @NonNull ImageView accountSelectListSelectedIndicator) {
    this.rootView = rootView;
    this.accountSelectBadgeInfo = accountSelectBadgeInfo;
    this.accountSelectListItemDivider = accountSelectListItemDivider;
    this.accountSelectListItemName = accountSelectListItemName;
    this.accountSelectListItemStatusContainer = accountSelectListItemStatusContainer;
    this.accountSelectListItemStatusGcmIcon = accountSelectListItemStatusGcmIcon;
    this.accountSelectListItemStatusMainIcon = accountSelectListItemStatusMainIcon;
    this.accountSelectListSelectedIndicator = accountSelectListSelectedIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSelectListItemV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSelectListItemV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent is consulted only for layout parameters. The
    // explicit addView afterwards is what joins the row to the parent when that is requested.
    View root = inflater.inflate(R.layout.account_select_list_item_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSelectListItemV2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.account_select_badge_info;
      // findViewById infers its return type from the assignment, so a view with this id that is
      // not a TextView fails here with ClassCastException rather than being treated as missing.
      TextView accountSelectBadgeInfo = rootView.findViewById(id);
      if (accountSelectBadgeInfo == null) {
        break missingId;
      }

      id = R.id.account_select_list_item_divider;
      View accountSelectListItemDivider = rootView.findViewById(id);
      if (accountSelectListItemDivider == null) {
        break missingId;
      }

      id = R.id.account_select_list_item_name;
      TextView accountSelectListItemName = rootView.findViewById(id);
      if (accountSelectListItemName == null) {
        break missingId;
      }

      id = R.id.account_select_list_item_status_container;
      FrameLayout accountSelectListItemStatusContainer = rootView.findViewById(id);
      if (accountSelectListItemStatusContainer == null) {
        break missingId;
      }

      // Lookups run in the same order as the constructor parameters. If two ids were both missing,
      // only the earlier one would be named in the error; here status_container is checked before
      // status_gcm_icon.
      id = R.id.account_select_list_item_status_gcm_icon;
      ImageView accountSelectListItemStatusGcmIcon = rootView.findViewById(id);
      if (accountSelectListItemStatusGcmIcon == null) {
        break missingId;
      }

      id = R.id.account_select_list_item_status_main_icon;
      ImageView accountSelectListItemStatusMainIcon = rootView.findViewById(id);
      if (accountSelectListItemStatusMainIcon == null) {
        break missingId;
      }

      id = R.id.account_select_list_selected_indicator;
      ImageView accountSelectListSelectedIndicator = rootView.findViewById(id);
      if (accountSelectListSelectedIndicator == null) {
        break missingId;
      }

      return new AccountSelectListItemV2Binding((ConstraintLayout) rootView,
          accountSelectBadgeInfo, accountSelectListItemDivider, accountSelectListItemName,
          accountSelectListItemStatusContainer, accountSelectListItemStatusGcmIcon,
          accountSelectListItemStatusMainIcon, accountSelectListSelectedIndicator);
    }
    // Reached only through a break, when id holds the last id tried. For example, a row without
    // account_select_list_selected_indicator passes six lookups and breaks on the seventh, and the
    // thrown NullPointerException names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
