/*
 * Connects the tablet coordinator toolbar layout: a Toolbar root that holds three TextViews for
 * account balance, name and status, plus a secondary ActionMenuView. bind looks up the four
 * children in order and stops at the first missing ID, reporting its resource name in a
 * NullPointerException. If all are found, the root is cast to Toolbar and stored both as rootView
 * and as screenToolbarLeft. TabletCoordinatorScreenBinding calls this bind on its included toolbar
 * view, so the same check also runs when the whole screen is bound.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.voip.R;

public final class TabletCoordinatorToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final TextView coordinatorToolbarAccountBalance;

  @NonNull
  public final TextView coordinatorToolbarAccountName;

  @NonNull
  public final TextView coordinatorToolbarAccountStatus;

  /**
   * Looked up by ID like the text views, so a layout without this menu view fails binding even if
   * nothing uses it.
   */
  @NonNull
  public final ActionMenuView coordinatorToolbarSecondaryActionMenu;

  /**
   * The same object as rootView; it comes from casting the root, not from a lookup.
   */
  @NonNull
  public final Toolbar screenToolbarLeft;

  private TabletCoordinatorToolbarBinding(@NonNull Toolbar rootView,
      @NonNull TextView coordinatorToolbarAccountBalance,
      @NonNull TextView coordinatorToolbarAccountName,
      @NonNull TextView coordinatorToolbarAccountStatus,
      @NonNull ActionMenuView coordinatorToolbarSecondaryActionMenu,
      @NonNull Toolbar screenToolbarLeft) {
    this.rootView = rootView;
    this.coordinatorToolbarAccountBalance = coordinatorToolbarAccountBalance;
    this.coordinatorToolbarAccountName = coordinatorToolbarAccountName;
    this.coordinatorToolbarAccountStatus = coordinatorToolbarAccountStatus;
    this.coordinatorToolbarSecondaryActionMenu = coordinatorToolbarSecondaryActionMenu;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletCoordinatorToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabletCoordinatorToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The Toolbar is returned as the inflated root because the layout is not attached during
    // inflation; attaching happens separately below.
    View root = inflater.inflate(R.layout.tablet_coordinator_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabletCoordinatorToolbarBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the error path can name whichever lookup failed.
    int id;
    missingId: {
      id = R.id.coordinator_toolbar_account_balance;
      TextView coordinatorToolbarAccountBalance = rootView.findViewById(id);
      if (coordinatorToolbarAccountBalance == null) {
        break missingId;
      }

      id = R.id.coordinator_toolbar_account_name;
      TextView coordinatorToolbarAccountName = rootView.findViewById(id);
      if (coordinatorToolbarAccountName == null) {
        break missingId;
      }

      id = R.id.coordinator_toolbar_account_status;
      TextView coordinatorToolbarAccountStatus = rootView.findViewById(id);
      if (coordinatorToolbarAccountStatus == null) {
        break missingId;
      }

      id = R.id.coordinator_toolbar_secondary_action_menu;
      ActionMenuView coordinatorToolbarSecondaryActionMenu = rootView.findViewById(id);
      if (coordinatorToolbarSecondaryActionMenu == null) {
        break missingId;
      }

      // The cast runs only after all four lookups succeed, so a missing child is reported before a
      // wrong root type can surface as ClassCastException.
      Toolbar screenToolbarLeft = (Toolbar) rootView;

      return new TabletCoordinatorToolbarBinding((Toolbar) rootView, coordinatorToolbarAccountBalance,
          coordinatorToolbarAccountName, coordinatorToolbarAccountStatus,
          coordinatorToolbarSecondaryActionMenu, screenToolbarLeft);
    }
    // For example, if only the account status view is missing, the first two lookups pass, id
    // holds coordinator_toolbar_account_status, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
