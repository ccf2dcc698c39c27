/*
 * Binds the premium_features_item layout: a ConstraintLayout root with two image views and a text
 * view. inflate creates the tree and forwards it to bind, which resolves icon, purchased and text
 * by id in that order. The binding is built only when all three are found; the first absent id is
 * reported in a NullPointerException. Callers then reach the views through the public fields.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PremiumFeaturesItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView premiumFeaturesItemIcon;

  @NonNull
  public final ImageView premiumFeaturesItemPurchased;

  @NonNull
  public final TextView premiumFeaturesItemText;

  /**
   * Private, so bind is the only way to get an instance, and every view it passes is already
   * checked non-null.
   */
  private PremiumFeaturesItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView premiumFeaturesItemIcon, @NonNull ImageView premiumFeaturesItemPurchased,
      @NonNull TextView premiumFeaturesItemText) {
    this.rootView = rootView;
    this.premiumFeaturesItemIcon = premiumFeaturesItemIcon;
    this.premiumFeaturesItemPurchased = premiumFeaturesItemPurchased;
    this.premiumFeaturesItemText = premiumFeaturesItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumFeaturesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumFeaturesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. The view is added to it here, after inflation, only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.premium_features_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumFeaturesItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.premium_features_item_icon;
      ImageView premiumFeaturesItemIcon = (ImageView) rootView.findViewById(id);
      if (premiumFeaturesItemIcon == null) {
        break missingId;
      }

      id = R.id.premium_features_item_purchased;
      // A null here breaks out with id set to premium_features_item_purchased, so the text view is
      // never searched for.
      ImageView premiumFeaturesItemPurchased = (ImageView) rootView.findViewById(id);
      if (premiumFeaturesItemPurchased == null) {
        break missingId;
      }

      id = R.id.premium_features_item_text;
      TextView premiumFeaturesItemText = (TextView) rootView.findViewById(id);
      if (premiumFeaturesItemText == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed. Casting the root to ConstraintLayout throws
      // ClassCastException for any other root type.
      return new PremiumFeaturesItemBinding((ConstraintLayout) rootView, premiumFeaturesItemIcon,
          premiumFeaturesItemPurchased, premiumFeaturesItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
