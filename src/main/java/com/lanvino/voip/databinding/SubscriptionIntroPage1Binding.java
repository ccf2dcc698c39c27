/*
 * Binds the first subscription intro page layout to typed fields. The page has seven required
 * views: several TextViews and a ScrollView. It also has two optional ones, a logo ImageView and a
 * RelativeLayout top container. inflate creates the layout and hands its root to bind. bind checks
 * each required view in order, fetches the optional views without checking them, and builds the
 * binding. Unlike the other bindings here, the root is kept as a plain View, so any root type is
 * accepted.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class SubscriptionIntroPage1Binding implements ViewBinding {
  /**
   * Typed as View rather than a specific layout class, so neither bind nor getRoot casts the root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView subscriptionAppName;

  @NonNull
  public final TextView subscriptionInfoEulaAndPp;

  @NonNull
  public final TextView subscriptionIntro11;

  @NonNull
  public final TextView subscriptionIntro12;

  @NonNull
  public final TextView subscriptionIntro13;

  /**
   * This field and the top container below it can be null, so callers must check both before using
   * them. All the other view fields are guaranteed non-null.
   */
  @Nullable
  public final ImageView subscriptionIntroPage1Logo;

  @Nullable
  public final RelativeLayout subscriptionIntroPage1TopContainer;

  @NonNull
  public final ScrollView subscriptionScrollId;

  @NonNull
  public final TextView subscriptionTitle;

  private SubscriptionIntroPage1Binding(@NonNull View rootView,
      @NonNull TextView subscriptionAppName, @NonNull TextView subscriptionInfoEulaAndPp,
      @NonNull TextView subscriptionIntro11, @NonNull TextView subscriptionIntro12,
      @NonNull TextView subscriptionIntro13, @Nullable ImageView subscriptionIntroPage1Logo,
      @Nullable RelativeLayout subscriptionIntroPage1TopContainer,
      @NonNull ScrollView subscriptionScrollId, @NonNull TextView subscriptionTitle) {
    this.rootView = rootView;
    this.subscriptionAppName = subscriptionAppName;
    this.subscriptionInfoEulaAndPp = subscriptionInfoEulaAndPp;
    this.subscriptionIntro11 = subscriptionIntro11;
    this.subscriptionIntro12 = subscriptionIntro12;
    this.subscriptionIntro13 = subscriptionIntro13;
    this.subscriptionIntroPage1Logo = subscriptionIntroPage1Logo;
    this.subscriptionIntroPage1TopContainer = subscriptionIntroPage1TopContainer;
    this.subscriptionScrollId = subscriptionScrollId;
    this.subscriptionTitle = subscriptionTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionIntroPage1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionIntroPage1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout parameters only. The page is attached by addView below, and that
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.subscription_intro_page1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionIntroPage1Binding bind(@NonNull View rootView) {
    // Every required view must exist; otherwise the first missing ID is reported.
    int id;
    // Only the required lookups can break out of this block. id therefore always names a required
    // view when the exception is thrown, and never the logo or the container.
    missingId: {
      id = R.id.subscription_app_name;
      TextView subscriptionAppName = rootView.findViewById(id);
      if (subscriptionAppName == null) {
        break missingId;
      }

      id = R.id.subscription_info_eula_and_pp;
      TextView subscriptionInfoEulaAndPp = rootView.findViewById(id);
      if (subscriptionInfoEulaAndPp == null) {
        break missingId;
      }

      id = R.id.subscription_intro_11;
      TextView subscriptionIntro11 = rootView.findViewById(id);
      if (subscriptionIntro11 == null) {
        break missingId;
      }

      id = R.id.subscription_intro_12;
      TextView subscriptionIntro12 = rootView.findViewById(id);
      if (subscriptionIntro12 == null) {
        break missingId;
      }

      id = R.id.subscription_intro_13;
      TextView subscriptionIntro13 = rootView.findViewById(id);
      if (subscriptionIntro13 == null) {
        break missingId;
      }

      // The logo and top container are optional and may be absent.
      ImageView subscriptionIntroPage1Logo = rootView.findViewById(R.id.subscription_intro_page1_logo);

      // Like the logo lookup above, this one does not assign id and has no null check, so a
      // missing container leaves the variable null and bind continues.
      RelativeLayout subscriptionIntroPage1TopContainer = rootView.findViewById(R.id.subscription_intro_page1_top_container);

      // Checking resumes here. A page without the scroll view reports this ID, even if the
      // optional views were found.
      id = R.id.subscription_scroll_id;
      ScrollView subscriptionScrollId = rootView.findViewById(id);
      if (subscriptionScrollId == null) {
        break missingId;
      }

      id = R.id.subscription_title;
      TextView subscriptionTitle = rootView.findViewById(id);
      if (subscriptionTitle == null) {
        break missingId;
      }

      // No cast is applied to rootView because the constructor takes a plain View. The two
      // optional references go in as they were found, null or not.
      return new SubscriptionIntroPage1Binding(rootView, subscriptionAppName,
          subscriptionInfoEulaAndPp, subscriptionIntro11, subscriptionIntro12, subscriptionIntro13,
          subscriptionIntroPage1Logo, subscriptionIntroPage1TopContainer, subscriptionScrollId,
          subscriptionTitle);
    }
    // getResourceName turns the failed numeric ID into its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
