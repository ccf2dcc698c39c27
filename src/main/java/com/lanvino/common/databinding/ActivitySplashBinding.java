/*
 * Binds the activity_splash layout, a RelativeLayout root, to nine typed children. They are a
 * background image and a logo image, two name text views, top and bottom RelativeLayout
 * containers, and a progress LinearLayout with a ProgressBar and a title. Both inflate overloads
 * create the tree from the resource and call bind, which resolves every child by id in declaration
 * order before it constructs the binding. Every field is final and set once in the private
 * constructor, so the binding holds no state beyond the views it found.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView activitySplashBg;

  @NonNull
  public final ImageView activitySplashLogo;

  @NonNull
  public final TextView activitySplashNamePrimary;

  /**
   * Distinct from activitySplashNamePrimary: it maps to its own id, activity_splash_name_primary1,
   * and both must be present.
   */
  @NonNull
  public final TextView activitySplashNamePrimary1;

  @NonNull
  public final RelativeLayout splashNameContainerBottom;

  @NonNull
  public final RelativeLayout splashNameContainerTop;

  @NonNull
  public final ProgressBar splashProgressBarControllers;

  @NonNull
  public final LinearLayout splashProgressContainer;

  @NonNull
  public final TextView splashProgressTitle;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView activitySplashBg, @NonNull ImageView activitySplashLogo,
      @NonNull TextView activitySplashNamePrimary, @NonNull TextView activitySplashNamePrimary1,
      @NonNull RelativeLayout splashNameContainerBottom,
      @NonNull RelativeLayout splashNameContainerTop,
      @NonNull ProgressBar splashProgressBarControllers,
      @NonNull LinearLayout splashProgressContainer, @NonNull TextView splashProgressTitle) {
    this.rootView = rootView;
    this.activitySplashBg = activitySplashBg;
    this.activitySplashLogo = activitySplashLogo;
    this.activitySplashNamePrimary = activitySplashNamePrimary;
    this.activitySplashNamePrimary1 = activitySplashNamePrimary1;
    this.splashNameContainerBottom = splashNameContainerBottom;
    this.splashNameContainerTop = splashNameContainerTop;
    this.splashProgressBarControllers = splashProgressBarControllers;
    this.splashProgressContainer = splashProgressContainer;
    this.splashProgressTitle = splashProgressTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, so the caller must attach
    // the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // Attaching happens before bind runs, so the view is already in parent when bind checks its
    // children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; after a break, it identifies the missing child for the
    // exception message.
    int id;
    missingId: {
      id = R.id.activity_splash_bg;
      ImageView activitySplashBg = rootView.findViewById(id);
      if (activitySplashBg == null) {
        break missingId;
      }

      id = R.id.activity_splash_logo;
      ImageView activitySplashLogo = rootView.findViewById(id);
      if (activitySplashLogo == null) {
        break missingId;
      }

      // Text views are checked after both images, so a layout missing both the logo and a name
      // would be reported as missing activity_splash_logo.
      id = R.id.activity_splash_name_primary;
      TextView activitySplashNamePrimary = rootView.findViewById(id);
      if (activitySplashNamePrimary == null) {
        break missingId;
      }

      id = R.id.activity_splash_name_primary1;
      TextView activitySplashNamePrimary1 = rootView.findViewById(id);
      if (activitySplashNamePrimary1 == null) {
        break missingId;
      }

      id = R.id.splash_name_container_bottom;
      RelativeLayout splashNameContainerBottom = rootView.findViewById(id);
      if (splashNameContainerBottom == null) {
        break missingId;
      }

      id = R.id.splash_name_container_top;
      RelativeLayout splashNameContainerTop = rootView.findViewById(id);
      if (splashNameContainerTop == null) {
        break missingId;
      }

      id = R.id.splash_progress_bar_controllers;
      ProgressBar splashProgressBarControllers = rootView.findViewById(id);
      if (splashProgressBarControllers == null) {
        break missingId;
      }

      id = R.id.splash_progress_container;
      LinearLayout splashProgressContainer = rootView.findViewById(id);
      if (splashProgressContainer == null) {
        break missingId;
      }

      id = R.id.splash_progress_title;
      TextView splashProgressTitle = rootView.findViewById(id);
      if (splashProgressTitle == null) {
        break missingId;
      }

      // A rootView that is not a RelativeLayout fails this cast with ClassCastException, even when
      // all nine children were found.
      return new ActivitySplashBinding((RelativeLayout) rootView, activitySplashBg,
          activitySplashLogo, activitySplashNamePrimary, activitySplashNamePrimary1,
          splashNameContainerBottom, splashNameContainerTop, splashProgressBarControllers,
          splashProgressContainer, splashProgressTitle);
    }
    // For instance, when only splash_progress_title is absent, eight lookups succeed and the ninth
    // breaks out with id set to its resource id. getResourceName then gives a
    // package:id/splash_progress_title string that is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
