/*
 * Binds the subscription_screen layout. inflate builds the view tree, and bind walks it by ID,
 * keeping eight required views and two optional TextViews. Required lookups run in a fixed order
 * and stop at the first absence, which is reported by its resource name in a NullPointerException.
 * The optional views are stored even when null. The root is kept as a plain View, so bind never
 * casts it and accepts a root of any view type.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class SubscriptionScreenBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout subscriptionButtonMonthly;

  @NonNull
  public final TextView subscriptionButtonMonthlyPrice;

  @NonNull
  public final LinearLayout subscriptionButtonYearly;

  @NonNull
  public final TextView subscriptionButtonYearlyPrice;

  @NonNull
  public final TextView subscriptionInfoEulaAndPp;

  @NonNull
  public final TextView subscriptionInfoPart1;

  @NonNull
  public final ScrollView subscriptionScrollId;

  @NonNull
  public final TextView textView;

  /**
   * Null when the inflated layout has no R.id.textView2, so callers must check it before use.
   */
  @Nullable
  public final TextView textView2;

  /**
   * Also null when R.id.textView3 is absent from the inflated tree.
   */
  @Nullable
  public final TextView textView3;

  private SubscriptionScreenBinding(@NonNull View rootView,
      @NonNull LinearLayout subscriptionButtonMonthly,
      @NonNull TextView subscriptionButtonMonthlyPrice,
      @NonNull LinearLayout subscriptionButtonYearly,
      @NonNull TextView subscriptionButtonYearlyPrice,
      @NonNull TextView subscriptionInfoEulaAndPp, @NonNull TextView subscriptionInfoPart1,
      @NonNull ScrollView subscriptionScrollId, @NonNull TextView textView,
      @Nullable TextView textView2, @Nullable TextView textView3) {
    this.rootView = rootView;
    this.subscriptionButtonMonthly = subscriptionButtonMonthly;
    this.subscriptionButtonMonthlyPrice = subscriptionButtonMonthlyPrice;
    this.subscriptionButtonYearly = subscriptionButtonYearly;
    this.subscriptionButtonYearlyPrice = subscriptionButtonYearlyPrice;
    this.subscriptionInfoEulaAndPp = subscriptionInfoEulaAndPp;
    this.subscriptionInfoPart1 = subscriptionInfoPart1;
    this.subscriptionScrollId = subscriptionScrollId;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only shapes the root's LayoutParams; attaching happens below. With
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.subscription_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionScreenBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each required lookup sets id before searching, so a break leaves the failing ID in id. For
    // example, if subscription_button_yearly is missing, both monthly views are found, id is set
    // to the yearly ID, the break skips the constructor, and the yearly ID's name is reported.
    // Later lookups such as textView are never attempted.
    missingId: {
      id = R.id.subscription_button_monthly;
      // findViewById is generic, so assigning its result to LinearLayout inserts a cast. A view
      // with this ID but of another class throws ClassCastException instead of being treated as
      // missing.
      LinearLayout subscriptionButtonMonthly = rootView.findViewById(id);
      if (subscriptionButtonMonthly == null) {
        break missingId;
      }

      id = R.id.subscription_button_monthly_price;
      TextView subscriptionButtonMonthlyPrice = rootView.findViewById(id);
      if (subscriptionButtonMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.subscription_button_yearly;
      LinearLayout subscriptionButtonYearly = rootView.findViewById(id);
      if (subscriptionButtonYearly == null) {
        break missingId;
      }

      id = R.id.subscription_button_yearly_price;
      TextView subscriptionButtonYearlyPrice = rootView.findViewById(id);
      if (subscriptionButtonYearlyPrice == null) {
        break missingId;
      }

      id = R.id.subscription_info_eula_and_pp;
      TextView subscriptionInfoEulaAndPp = rootView.findViewById(id);
      if (subscriptionInfoEulaAndPp == null) {
        break missingId;
      }

      id = R.id.subscription_info_part1;
      TextView subscriptionInfoPart1 = rootView.findViewById(id);
      if (subscriptionInfoPart1 == null) {
        break missingId;
      }

      id = R.id.subscription_scroll_id;
      ScrollView subscriptionScrollId = rootView.findViewById(id);
      if (subscriptionScrollId == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // Optional views: not present in every layout variant.
      TextView textView2 = rootView.findViewById(R.id.textView2);

      // No null check follows either optional lookup, so a missing textView3 produces a binding
      // with a null field rather than an exception.
      TextView textView3 = rootView.findViewById(R.id.textView3);

      return new SubscriptionScreenBinding(rootView, subscriptionButtonMonthly,
          subscriptionButtonMonthlyPrice, subscriptionButtonYearly, subscriptionButtonYearlyPrice,
          subscriptionInfoEulaAndPp, subscriptionInfoPart1, subscriptionScrollId, textView,
          textView2, textView3);
    }
    // getResourceName turns the int ID into a full name of the form package:type/entry, so the
    // message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
