/*
 * Binds the account template list layout, whose LinearLayout root holds a CustomSearchView and a
 * RecyclerView. Inflation and binding share one path: inflate creates the tree detached,
 * optionally adds it to a parent, then bind checks both children by id, search view first and list
 * second, before building the object.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.uireusable.CustomSearchView;
import com.lanvino.voip.R;

public final class AccountTemplateListScreenPBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by its id anywhere below the root, not only as a direct child, since findViewById
   * searches the whole subtree.
   */
  @NonNull
  public final CustomSearchView accountTemplateListScreenSearchView;

  @NonNull
  public final RecyclerView accountTemplatesList;

  private AccountTemplateListScreenPBinding(@NonNull LinearLayout rootView,
      @NonNull CustomSearchView accountTemplateListScreenSearchView,
      @NonNull RecyclerView accountTemplatesList) {
    this.rootView = rootView;
    this.accountTemplateListScreenSearchView = accountTemplateListScreenSearchView;
    this.accountTemplatesList = accountTemplatesList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountTemplateListScreenPBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountTemplateListScreenPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent contribute layout params while the attach
    // decision stays with attachToParent.
    View root = inflater.inflate(R.layout.account_template_list_screen_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountTemplateListScreenPBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.account_template_list_screen_search_view;
      CustomSearchView accountTemplateListScreenSearchView = rootView.findViewById(id);
      if (accountTemplateListScreenSearchView == null) {
        break missingId;
      }

      id = R.id.account_templates_list;
      // Reached only when the search view exists; if both are missing, only the search view's id
      // appears in the error.
      RecyclerView accountTemplatesList = rootView.findViewById(id);
      if (accountTemplatesList == null) {
        break missingId;
      }

      return new AccountTemplateListScreenPBinding((LinearLayout) rootView,
          accountTemplateListScreenSearchView, accountTemplatesList);
    }
    // Runs when either lookup came back null, turning the recorded id into a readable resource
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
