/*
 * Pairs a circular avatar image with a name label for a tab item. Inflation always ends in bind,
 * which requires both ids to exist under a ConstraintLayout root; otherwise it throws a
 * NullPointerException carrying the missing resource name.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class BroadworksTabItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView broadworksTabItemAvatar;

  @NonNull
  public final TextView broadworksTabItemName;

  private BroadworksTabItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView broadworksTabItemAvatar, @NonNull TextView broadworksTabItemName) {
    this.rootView = rootView;
    this.broadworksTabItemAvatar = broadworksTabItemAvatar;
    this.broadworksTabItemName = broadworksTabItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BroadworksTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BroadworksTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. When it is true, the root is added to the
    // parent after inflation, which throws if the parent is null.
    View root = inflater.inflate(R.layout.broadworks_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BroadworksTabItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Only two views are required here. The block is left by break as soon as either lookup
    // returns null, and id keeps the failing id for the message below.
    missingId: {
      id = R.id.broadworks_tab_item_avatar;
      CircleImageView broadworksTabItemAvatar = rootView.findViewById(id);
      if (broadworksTabItemAvatar == null) {
        break missingId;
      }

      id = R.id.broadworks_tab_item_name;
      TextView broadworksTabItemName = rootView.findViewById(id);
      if (broadworksTabItemName == null) {
        break missingId;
      }

      // The private constructor is called only here, after both lookups succeed.
      return new BroadworksTabItemBinding((ConstraintLayout) rootView, broadworksTabItemAvatar,
          broadworksTabItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
