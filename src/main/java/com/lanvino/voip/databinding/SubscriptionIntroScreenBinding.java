/*
 * Holds typed references to the views of the subscription_intro_screen layout: a LinearLayout
 * root, an AxisViewPager and a TextView. Both inflate overloads inflate the layout and pass its
 * root to bind. bind finds each child by ID and either builds the holder or throws, naming the
 * first ID it could not find.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.AxisViewPager;
import com.lanvino.voip.R;

public final class SubscriptionIntroScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AxisViewPager subscriptionInfoViewPager;

  @NonNull
  public final TextView subscriptionNext;

  /**
   * Private, so instances come only from bind, which has already checked that both children exist.
   */
  private SubscriptionIntroScreenBinding(@NonNull LinearLayout rootView,
      @NonNull AxisViewPager subscriptionInfoViewPager, @NonNull TextView subscriptionNext) {
    this.rootView = rootView;
    this.subscriptionInfoViewPager = subscriptionInfoViewPager;
    this.subscriptionNext = subscriptionNext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionIntroScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionIntroScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's LayoutParams from it.
    // Attaching is done separately below, so attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.subscription_intro_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionIntroScreenBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this labeled block with id still holding the ID being searched
    // for. For example, if subscription_next is absent, the pager is found, id is set to the
    // subscription_next ID, the break fires, and that ID's name reaches the exception.
    missingId: {
      id = R.id.subscription_info_view_pager;
      AxisViewPager subscriptionInfoViewPager = rootView.findViewById(id);
      if (subscriptionInfoViewPager == null) {
        break missingId;
      }

      id = R.id.subscription_next;
      TextView subscriptionNext = rootView.findViewById(id);
      if (subscriptionNext == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout. Any other root type throws
      // ClassCastException here, after both children were found.
      return new SubscriptionIntroScreenBinding((LinearLayout) rootView, subscriptionInfoViewPager,
          subscriptionNext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
