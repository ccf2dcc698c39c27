/*
 * Binds the dev_feature_item layout, a ConstraintLayout holding a label TextView and a TextView
 * with the dev_feature_item_button id. inflate creates the view tree and hands it to bind, which
 * finds both children. The binding then keeps them for the row's lifetime.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class DevFeatureItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A TextView, not a Button, so only TextView methods are reachable through this field without a
   * cast.
   */
  @NonNull
  public final TextView devFeatureItemButton;

  @NonNull
  public final TextView devFeatureItemLabel;

  private DevFeatureItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView devFeatureItemButton, @NonNull TextView devFeatureItemLabel) {
    this.rootView = rootView;
    this.devFeatureItemButton = devFeatureItemButton;
    this.devFeatureItemLabel = devFeatureItemLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevFeatureItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevFeatureItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attachToParent is set, the root is added by hand
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dev_feature_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevFeatureItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If the button is missing, the label is never looked up, so the exception names
    // dev_feature_item_button.
    missingId: {
      id = R.id.dev_feature_item_button;
      TextView devFeatureItemButton = rootView.findViewById(id);
      if (devFeatureItemButton == null) {
        break missingId;
      }

      id = R.id.dev_feature_item_label;
      TextView devFeatureItemLabel = rootView.findViewById(id);
      if (devFeatureItemLabel == null) {
        break missingId;
      }

      return new DevFeatureItemBinding((ConstraintLayout) rootView, devFeatureItemButton,
          devFeatureItemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
