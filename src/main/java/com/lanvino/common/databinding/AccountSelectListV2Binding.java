/*
 * Binds the account_select_list_v2 layout: a LinearLayout root holding a RecyclerView and a title
 * section that is itself wrapped in a DialogScreenTitleBinding. bind checks both ids in turn. Once
 * the title view is found, bind hands it to that class's own bind, so the title's typed views come
 * back as part of this one binding.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class AccountSelectListV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView accountSelectList;

  @NonNull
  public final DialogScreenTitleBinding dialogScreenTitleContainer;

  private AccountSelectListV2Binding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView accountSelectList,
      @NonNull DialogScreenTitleBinding dialogScreenTitleContainer) {
    this.rootView = rootView;
    this.accountSelectList = accountSelectList;
    this.dialogScreenTitleContainer = dialogScreenTitleContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSelectListV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSelectListV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_select_list_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSelectListV2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.account_select_list;
      RecyclerView accountSelectList = rootView.findViewById(id);
      if (accountSelectList == null) {
        break missingId;
      }

      id = R.id.dialog_screen_title_container;
      // Looked up as a plain View because only its presence is checked here; its typed children
      // come from DialogScreenTitleBinding.
      View dialogScreenTitleContainer = rootView.findViewById(id);
      if (dialogScreenTitleContainer == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always receives a real view. Any
      // exception the nested bind throws propagates out of this bind unchanged.
      DialogScreenTitleBinding binding_dialogScreenTitleContainer = DialogScreenTitleBinding.bind(dialogScreenTitleContainer);

      return new AccountSelectListV2Binding((LinearLayout) rootView, accountSelectList,
          binding_dialogScreenTitleContainer);
    }
    // Reports whichever of the two ids was tried last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
