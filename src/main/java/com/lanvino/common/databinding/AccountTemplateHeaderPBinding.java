/*
 * Wraps the account_template_header_p layout, a FrameLayout containing a ProgressBar and a title
 * TextView, for typed access. Both inflate overloads end in bind. bind finds the progress bar
 * first and the title second, throws on the first one absent, and only then builds the binding
 * around the root.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class AccountTemplateHeaderPBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar accountTemplateHeaderProgress;

  @NonNull
  public final TextView accountTemplateHeaderTitle;

  private AccountTemplateHeaderPBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar accountTemplateHeaderProgress,
      @NonNull TextView accountTemplateHeaderTitle) {
    this.rootView = rootView;
    this.accountTemplateHeaderProgress = accountTemplateHeaderProgress;
    this.accountTemplateHeaderTitle = accountTemplateHeaderTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountTemplateHeaderPBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountTemplateHeaderPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned, not the parent. Attaching waits for the check below, so a
    // caller passing false can add the header to a parent later.
    View root = inflater.inflate(R.layout.account_template_header_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountTemplateHeaderPBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.account_template_header_progress;
      // A view with this id that is not a ProgressBar fails on this assignment with
      // ClassCastException instead of being treated as missing.
      ProgressBar accountTemplateHeaderProgress = rootView.findViewById(id);
      if (accountTemplateHeaderProgress == null) {
        break missingId;
      }

      id = R.id.account_template_header_title;
      TextView accountTemplateHeaderTitle = rootView.findViewById(id);
      if (accountTemplateHeaderTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new AccountTemplateHeaderPBinding((FrameLayout) rootView, accountTemplateHeaderProgress,
          accountTemplateHeaderTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
