/*
 * Binds the phone_idle_actions layout, a LinearLayout root with thirteen required children: five
 * LinearLayouts, three ImageViews and five TextViews, each looked up by ID. inflate builds the
 * tree from the layout resource and passes the root to bind. bind resolves the children in a fixed
 * order. It either returns an instance holding all of them in final fields or throws
 * NullPointerException naming the first ID it could not find. Unlike the other bindings here, no
 * public field refers to the root, which is reached only through getRoot.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class PhoneIdleActionsBinding implements ViewBinding {
  /**
   * Private; exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and non-null once bind returns, so callers can use them without
   * null checks.
   */
  @NonNull
  public final LinearLayout phoneIdleAccountsLlCallBack;

  @NonNull
  public final LinearLayout phoneIdleAccountsLlPrefixCall;

  /**
   * An ImageView despite the Ll in its name; the type is fixed by the lookup in bind.
   */
  @NonNull
  public final ImageView phoneIdleAccountsLlPrefixCallDiv;

  @NonNull
  public final LinearLayout phoneIdleAccountsLlPullCall;

  @NonNull
  public final ImageView phoneIdleAccountsLlPullCallDiv;

  @NonNull
  public final LinearLayout phoneIdleAccountsLlTitle;

  @NonNull
  public final LinearLayout phoneIdleAccountsLlVoiceMail;

  @NonNull
  public final ImageView phoneIdleAccountsLlVoiceMailDiv;

  @NonNull
  public final TextView phoneIdleAccountsTvCallBackNumber;

  @NonNull
  public final TextView phoneIdleAccountsTvPrefixCallNumber;

  @NonNull
  public final TextView phoneIdleAccountsTvPullCallNumber;

  @NonNull
  public final TextView phoneIdleAccountsTvTitle;

  @NonNull
  public final TextView phoneIdleAccountsTvVoiceMail;

  /**
   * Private; bind calls it only after each of the thirteen lookups has returned a view.
   */
  private PhoneIdleActionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout phoneIdleAccountsLlCallBack,
      @NonNull LinearLayout phoneIdleAccountsLlPrefixCall,
      @NonNull ImageView phoneIdleAccountsLlPrefixCallDiv,
      @NonNull LinearLayout phoneIdleAccountsLlPullCall,
      @NonNull ImageView phoneIdleAccountsLlPullCallDiv,
      @NonNull LinearLayout phoneIdleAccountsLlTitle,
      @NonNull LinearLayout phoneIdleAccountsLlVoiceMail,
      @NonNull ImageView phoneIdleAccountsLlVoiceMailDiv,
      @NonNull TextView phoneIdleAccountsTvCallBackNumber,
      @NonNull TextView phoneIdleAccountsTvPrefixCallNumber,
      @NonNull TextView phoneIdleAccountsTvPullCallNumber,
      @NonNull TextView phoneIdleAccountsTvTitle, @NonNull TextView phoneIdleAccountsTvVoiceMail) {
    this.rootView = rootView;
    this.phoneIdleAccountsLlCallBack = phoneIdleAccountsLlCallBack;
    this.phoneIdleAccountsLlPrefixCall = phoneIdleAccountsLlPrefixCall;
    this.phoneIdleAccountsLlPrefixCallDiv = phoneIdleAccountsLlPrefixCallDiv;
    this.phoneIdleAccountsLlPullCall = phoneIdleAccountsLlPullCall;
    this.phoneIdleAccountsLlPullCallDiv = phoneIdleAccountsLlPullCallDiv;
    this.phoneIdleAccountsLlTitle = phoneIdleAccountsLlTitle;
    this.phoneIdleAccountsLlVoiceMail = phoneIdleAccountsLlVoiceMail;
    this.phoneIdleAccountsLlVoiceMailDiv = phoneIdleAccountsLlVoiceMailDiv;
    this.phoneIdleAccountsTvCallBackNumber = phoneIdleAccountsTvCallBackNumber;
    this.phoneIdleAccountsTvPrefixCallNumber = phoneIdleAccountsTvPrefixCallNumber;
    this.phoneIdleAccountsTvPullCallNumber = phoneIdleAccountsTvPullCallNumber;
    this.phoneIdleAccountsTvTitle = phoneIdleAccountsTvTitle;
    this.phoneIdleAccountsTvVoiceMail = phoneIdleAccountsTvVoiceMail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneIdleActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneIdleActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root without attaching it.
    // Attachment is done by addView only when requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.phone_idle_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneIdleActionsBinding bind(@NonNull View rootView) {
    // Set before every lookup so the error path after the block can report which ID failed.
    int id;
    missingId: {
      id = R.id.phone_idle_accounts_llCallBack;
      // findViewById searches the whole subtree under rootView. A view with this ID but of another
      // type makes the assignment throw ClassCastException rather than reaching the missing-ID
      // path.
      LinearLayout phoneIdleAccountsLlCallBack = rootView.findViewById(id);
      if (phoneIdleAccountsLlCallBack == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_llPrefixCall;
      LinearLayout phoneIdleAccountsLlPrefixCall = rootView.findViewById(id);
      if (phoneIdleAccountsLlPrefixCall == null) {
        break missingId;
      }

      // Each Div view is checked separately from the row it follows, so a layout that has a row
      // but lacks its Div still fails here.
      id = R.id.phone_idle_accounts_llPrefixCall_div;
      ImageView phoneIdleAccountsLlPrefixCallDiv = rootView.findViewById(id);
      if (phoneIdleAccountsLlPrefixCallDiv == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_llPullCall;
      LinearLayout phoneIdleAccountsLlPullCall = rootView.findViewById(id);
      if (phoneIdleAccountsLlPullCall == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_llPullCall_div;
      ImageView phoneIdleAccountsLlPullCallDiv = rootView.findViewById(id);
      if (phoneIdleAccountsLlPullCallDiv == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_llTitle;
      LinearLayout phoneIdleAccountsLlTitle = rootView.findViewById(id);
      if (phoneIdleAccountsLlTitle == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_llVoiceMail;
      LinearLayout phoneIdleAccountsLlVoiceMail = rootView.findViewById(id);
      if (phoneIdleAccountsLlVoiceMail == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_llVoiceMail_div;
      ImageView phoneIdleAccountsLlVoiceMailDiv = rootView.findViewById(id);
      if (phoneIdleAccountsLlVoiceMailDiv == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_tvCallBackNumber;
      TextView phoneIdleAccountsTvCallBackNumber = rootView.findViewById(id);
      if (phoneIdleAccountsTvCallBackNumber == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_tvPrefixCallNumber;
      TextView phoneIdleAccountsTvPrefixCallNumber = rootView.findViewById(id);
      if (phoneIdleAccountsTvPrefixCallNumber == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_tvPullCallNumber;
      TextView phoneIdleAccountsTvPullCallNumber = rootView.findViewById(id);
      if (phoneIdleAccountsTvPullCallNumber == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_tvTitle;
      TextView phoneIdleAccountsTvTitle = rootView.findViewById(id);
      if (phoneIdleAccountsTvTitle == null) {
        break missingId;
      }

      id = R.id.phone_idle_accounts_tvVoiceMail;
      TextView phoneIdleAccountsTvVoiceMail = rootView.findViewById(id);
      if (phoneIdleAccountsTvVoiceMail == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a missing child is reported before a root that
      // is not a LinearLayout would throw ClassCastException.
      return new PhoneIdleActionsBinding((LinearLayout) rootView, phoneIdleAccountsLlCallBack,
          phoneIdleAccountsLlPrefixCall, phoneIdleAccountsLlPrefixCallDiv,
          phoneIdleAccountsLlPullCall, phoneIdleAccountsLlPullCallDiv, phoneIdleAccountsLlTitle,
          phoneIdleAccountsLlVoiceMail, phoneIdleAccountsLlVoiceMailDiv,
          phoneIdleAccountsTvCallBackNumber, phoneIdleAccountsTvPrefixCallNumber,
          phoneIdleAccountsTvPullCallNumber, phoneIdleAccountsTvTitle, phoneIdleAccountsTvVoiceMail);
    }
    // Maps the int ID to its package:type/entry name, so the exception identifies the layout entry
    // directly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
