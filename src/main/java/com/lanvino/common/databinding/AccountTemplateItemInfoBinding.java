/*
 * Wraps the account_template_item_info layout, a LinearLayout whose only bound child is the info
 * TextView. inflate builds the layout and calls bind. bind resolves that text view by id and
 * either returns the binding or throws a NullPointerException naming the absent id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class AccountTemplateItemInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountTemplateItemInfoText;

  private AccountTemplateItemInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountTemplateItemInfoText) {
    this.rootView = rootView;
    this.accountTemplateItemInfoText = accountTemplateItemInfoText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountTemplateItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountTemplateItemInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With the one-argument inflate, parent is null, so the root gets no layout parameters from a
    // parent and is returned unattached.
    View root = inflater.inflate(R.layout.account_template_item_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountTemplateItemInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.account_template_item_info_text;
      TextView accountTemplateItemInfoText = rootView.findViewById(id);
      if (accountTemplateItemInfoText == null) {
        break missingId;
      }

      return new AccountTemplateItemInfoBinding((LinearLayout) rootView,
          accountTemplateItemInfoText);
    }
    // Since there is only one lookup, reaching this line always means
    // account_template_item_info_text was not found under rootView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
