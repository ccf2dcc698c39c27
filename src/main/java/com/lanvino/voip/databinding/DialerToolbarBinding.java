/*
 * Gives typed access to the eleven id-located children of the dialer_toolbar layout and to its
 * RelativeLayout root. inflate creates the tree and calls bind. bind checks each child by id in
 * declaration order and either builds the binding or throws a NullPointerException naming the
 * first id not found. DialerScreenBinding calls this bind on the view it finds under
 * dialer_action_bar, so that view must be a RelativeLayout carrying all of these children.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class DialerToolbarBinding implements ViewBinding {
  /**
   * The same object as dialerActionBar; both come from the view given to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout accountStatusContainer;

  @NonNull
  public final TextView dialerAccountBalance;

  @NonNull
  public final ImageView dialerAccountGcmIcon;

  @NonNull
  public final FrameLayout dialerAccountIconContainer;

  @NonNull
  public final ImageView dialerAccountMainIcon;

  @NonNull
  public final TextView dialerAccountName;

  @NonNull
  public final TextView dialerAccountStatus;

  @NonNull
  public final ImageView dialerAccountSyncIcon;

  /**
   * Not found by id: this is the root view itself, cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout dialerActionBar;

  @NonNull
  public final ImageView dialerCompanyLogo;

  @NonNull
  public final ImageView dialerOverflow;

  /**
   * Typed as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View dialerOverflowAnchor;

  private DialerToolbarBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout accountStatusContainer, @NonNull TextView dialerAccountBalance,
      @NonNull ImageView dialerAccountGcmIcon, @NonNull FrameLayout dialerAccountIconContainer,
      @NonNull ImageView dialerAccountMainIcon, @NonNull TextView dialerAccountName,
      @NonNull TextView dialerAccountStatus, @NonNull ImageView dialerAccountSyncIcon,
      @NonNull RelativeLayout dialerActionBar, @NonNull ImageView dialerCompanyLogo,
      @NonNull ImageView dialerOverflow, @NonNull View dialerOverflowAnchor) {
    this.rootView = rootView;
    this.accountStatusContainer = accountStatusContainer;
    this.dialerAccountBalance = dialerAccountBalance;
    this.dialerAccountGcmIcon = dialerAccountGcmIcon;
    this.dialerAccountIconContainer = dialerAccountIconContainer;
    this.dialerAccountMainIcon = dialerAccountMainIcon;
    this.dialerAccountName = dialerAccountName;
    this.dialerAccountStatus = dialerAccountStatus;
    this.dialerAccountSyncIcon = dialerAccountSyncIcon;
    this.dialerActionBar = dialerActionBar;
    this.dialerCompanyLogo = dialerCompanyLogo;
    this.dialerOverflow = dialerOverflow;
    this.dialerOverflowAnchor = dialerOverflowAnchor;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialerToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialerToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters; attaching is a separate step below.
    View root = inflater.inflate(R.layout.dialer_toolbar, parent, false);
    // A true attachToParent with a null parent fails here, since addView is called without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialerToolbarBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id set for the error below.
    int id;
    // Lookups run in field order, so a layout missing both dialer_account_name and dialer_overflow
    // is reported as missing dialer_account_name only.
    missingId: {
      id = R.id.account_status_container;
      LinearLayout accountStatusContainer = rootView.findViewById(id);
      if (accountStatusContainer == null) {
        break missingId;
      }

      id = R.id.dialer_account_balance;
      TextView dialerAccountBalance = rootView.findViewById(id);
      if (dialerAccountBalance == null) {
        break missingId;
      }

      id = R.id.dialer_account_gcm_icon;
      ImageView dialerAccountGcmIcon = rootView.findViewById(id);
      if (dialerAccountGcmIcon == null) {
        break missingId;
      }

      id = R.id.dialer_account_icon_container;
      FrameLayout dialerAccountIconContainer = rootView.findViewById(id);
      if (dialerAccountIconContainer == null) {
        break missingId;
      }

      id = R.id.dialer_account_main_icon;
      ImageView dialerAccountMainIcon = rootView.findViewById(id);
      if (dialerAccountMainIcon == null) {
        break missingId;
      }

      id = R.id.dialer_account_name;
      TextView dialerAccountName = rootView.findViewById(id);
      if (dialerAccountName == null) {
        break missingId;
      }

      id = R.id.dialer_account_status;
      TextView dialerAccountStatus = rootView.findViewById(id);
      if (dialerAccountStatus == null) {
        break missingId;
      }

      id = R.id.dialer_account_sync_icon;
      ImageView dialerAccountSyncIcon = rootView.findViewById(id);
      if (dialerAccountSyncIcon == null) {
        break missingId;
      }

      // The root is cast between lookups. If an earlier child is missing, the NullPointerException
      // is thrown first. If all eight earlier children exist and the root is not a RelativeLayout,
      // a ClassCastException is thrown here, even when later children are missing.
      RelativeLayout dialerActionBar = (RelativeLayout) rootView;

      id = R.id.dialer_company_logo;
      ImageView dialerCompanyLogo = rootView.findViewById(id);
      if (dialerCompanyLogo == null) {
        break missingId;
      }

      id = R.id.dialer_overflow;
      ImageView dialerOverflow = rootView.findViewById(id);
      if (dialerOverflow == null) {
        break missingId;
      }

      id = R.id.dialer_overflow_anchor;
      View dialerOverflowAnchor = rootView.findViewById(id);
      if (dialerOverflowAnchor == null) {
        break missingId;
      }

      // rootView is cast again and passed alongside dialerActionBar, so both fields reference the
      // same view.
      return new DialerToolbarBinding((RelativeLayout) rootView, accountStatusContainer,
          dialerAccountBalance, dialerAccountGcmIcon, dialerAccountIconContainer,
          dialerAccountMainIcon, dialerAccountName, dialerAccountStatus, dialerAccountSyncIcon,
          dialerActionBar, dialerCompanyLogo, dialerOverflow, dialerOverflowAnchor);
    }
    // Reached only through a break; the resource name of the failing id is built into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
