/*
 * Holds the about screen's root RelativeLayout with its two logo images, a RecyclerView and a
 * background image, created by inflate or bind. Inflation always goes through bind, which resolves
 * the four children in a fixed order and returns a binding only when all are found; otherwise it
 * throws naming the first missing id.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class AboutScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView aboutScreenCoBrandLogo;

  @NonNull
  public final ImageView aboutScreenCompanyLogo;

  @NonNull
  public final RecyclerView aboutScreenRecycler;

  @NonNull
  public final ImageView activitySplashBg;

  private AboutScreenLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView aboutScreenCoBrandLogo, @NonNull ImageView aboutScreenCompanyLogo,
      @NonNull RecyclerView aboutScreenRecycler, @NonNull ImageView activitySplashBg) {
    this.rootView = rootView;
    this.aboutScreenCoBrandLogo = aboutScreenCoBrandLogo;
    this.aboutScreenCompanyLogo = aboutScreenCompanyLogo;
    this.aboutScreenRecycler = aboutScreenRecycler;
    this.activitySplashBg = activitySplashBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent and false yields a detached root whose layout params are not derived from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the parent only supplies layout params here;
    // attaching happens just below, when asked.
    View root = inflater.inflate(R.layout.about_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutScreenLayoutBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    missingId: {
      // Lookups run in this order, so when several ids are absent only the first is reported, here
      // about_screen_co_brand_logo if it is missing.
      id = R.id.about_screen_co_brand_logo;
      ImageView aboutScreenCoBrandLogo = rootView.findViewById(id);
      if (aboutScreenCoBrandLogo == null) {
        break missingId;
      }

      id = R.id.about_screen_company_logo;
      ImageView aboutScreenCompanyLogo = rootView.findViewById(id);
      if (aboutScreenCompanyLogo == null) {
        break missingId;
      }

      id = R.id.about_screen_recycler;
      RecyclerView aboutScreenRecycler = rootView.findViewById(id);
      if (aboutScreenRecycler == null) {
        break missingId;
      }

      id = R.id.activity_splash_bg;
      ImageView activitySplashBg = rootView.findViewById(id);
      if (activitySplashBg == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type throws
      // ClassCastException here, after all four lookups succeeded.
      return new AboutScreenLayoutBinding((RelativeLayout) rootView, aboutScreenCoBrandLogo,
          aboutScreenCompanyLogo, aboutScreenRecycler, activitySplashBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
