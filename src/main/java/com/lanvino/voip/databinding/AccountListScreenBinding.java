/*
 * Ties the account list screen's ConstraintLayout root to its recycler list, add button,
 * empty-state text and top divider. Callers either inflate the layout, optionally into a parent,
 * or pass an existing root to bind; in both cases bind must find all four children or it throws,
 * so a returned binding never holds a null view.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class AccountListScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView accountListAccounts;

  @NonNull
  public final FloatingActionButton accountListAddAccount;

  @NonNull
  public final TextView accountListNoAccounts;

  /**
   * Declared as a plain View, so any view type with this id satisfies the lookup in bind.
   */
  @NonNull
  public final View accountListTopDivider;

  private AccountListScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView accountListAccounts,
      @NonNull FloatingActionButton accountListAddAccount,
      @NonNull TextView accountListNoAccounts,
      @NonNull View accountListTopDivider) {
    this.rootView = rootView;
    this.accountListAccounts = accountListAccounts;
    this.accountListAddAccount = accountListAddAccount;
    this.accountListNoAccounts = accountListNoAccounts;
    this.accountListTopDivider = accountListTopDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers that attach the root themselves later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_list_screen, parent, false);
    // parent is @Nullable, yet attachToParent true with a null parent ends in a
    // NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountListScreenBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    // Exiting this block by break skips the constructor and falls through to the error path below;
    // a normal exit never happens because the block ends in return.
    missingId: {
      id = R.id.account_list_accounts;
      RecyclerView accountListAccounts = rootView.findViewById(id);
      if (accountListAccounts == null) {
        break missingId;
      }

      id = R.id.account_list_add_account;
      FloatingActionButton accountListAddAccount = rootView.findViewById(id);
      if (accountListAddAccount == null) {
        break missingId;
      }

      id = R.id.account_list_no_accounts;
      TextView accountListNoAccounts = rootView.findViewById(id);
      if (accountListNoAccounts == null) {
        break missingId;
      }

      id = R.id.account_list_top_divider;
      View accountListTopDivider = rootView.findViewById(id);
      if (accountListTopDivider == null) {
        break missingId;
      }

      return new AccountListScreenBinding((ConstraintLayout) rootView, accountListAccounts,
          accountListAddAccount, accountListNoAccounts, accountListTopDivider);
    }
    // getResourceName turns the int id into its package:type/entry name, for example one ending in
    // id/account_list_no_accounts when that text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
