/*
 * Binds the premium_features_v2 layout: a LinearLayout root with an info text and a RecyclerView
 * list. inflate produces the tree and hands it to bind. bind looks up the info text first and then
 * the list, and throws a NullPointerException naming the first id it cannot find.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PremiumFeaturesV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView premiumFeaturesAdditionalInfo;

  /**
   * The RecyclerView is only bound here; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView premiumFeaturesList;

  private PremiumFeaturesV2Binding(@NonNull LinearLayout rootView,
      @NonNull TextView premiumFeaturesAdditionalInfo, @NonNull RecyclerView premiumFeaturesList) {
    this.rootView = rootView;
    this.premiumFeaturesAdditionalInfo = premiumFeaturesAdditionalInfo;
    this.premiumFeaturesList = premiumFeaturesList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumFeaturesV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumFeaturesV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as this layout's root. With attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.premium_features_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumFeaturesV2Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.premium_features_additional_info;
      TextView premiumFeaturesAdditionalInfo = (TextView) rootView.findViewById(id);
      if (premiumFeaturesAdditionalInfo == null) {
        break missingId;
      }

      id = R.id.premium_features_list;
      RecyclerView premiumFeaturesList = (RecyclerView) rootView.findViewById(id);
      if (premiumFeaturesList == null) {
        break missingId;
      }

      return new PremiumFeaturesV2Binding((LinearLayout) rootView, premiumFeaturesAdditionalInfo,
          premiumFeaturesList);
    }
    // For example, with the text present but the list absent, id holds premium_features_list and
    // its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
