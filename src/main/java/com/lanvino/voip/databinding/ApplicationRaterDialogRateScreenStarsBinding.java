/*
 * Wraps a layout whose root is itself the star ImageView. getRoot() and rateImageStars therefore
 * return the same view. inflate builds the layout and hands its root to bind, which looks up no
 * children and only checks and casts the root.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class ApplicationRaterDialogRateScreenStarsBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView rateImageStars;

  private ApplicationRaterDialogRateScreenStarsBinding(@NonNull ImageView rootView,
      @NonNull ImageView rateImageStars) {
    this.rootView = rootView;
    this.rateImageStars = rateImageStars;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplicationRaterDialogRateScreenStarsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplicationRaterDialogRateScreenStarsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.application_rater_dialog_rate_screen_stars, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplicationRaterDialogRateScreenStarsBinding bind(@NonNull View rootView) {
    // Casting null gives null instead of failing, so without this check the binding would hold
    // null in fields marked @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view class throws ClassCastException here.
    ImageView rateImageStars = (ImageView) rootView;
    return new ApplicationRaterDialogRateScreenStarsBinding((ImageView) rootView, rateImageStars);
  }
}
