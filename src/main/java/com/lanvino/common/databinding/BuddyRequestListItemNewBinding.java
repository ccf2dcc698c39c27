/*
 * Wraps a buddy request list row that shows a display name, an account name, a uri text, a
 * circular image, an account-type image and a presence icon, with an inner RelativeLayout
 * container inside a RelativeLayout root. Inflation feeds bind, which resolves seven ids in a
 * fixed order and either builds the holder or throws naming the first missing view. Because the
 * root is a RelativeLayout, the cast in bind depends on that top element type, unlike the
 * ConstraintLayout roots of most other holders here.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class BuddyRequestListItemNewBinding implements ViewBinding {
  /**
   * Root held as a RelativeLayout; getRoot returns that type, so callers can use it without
   * casting.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView buddyRequestItemAccountName;

  @NonNull
  public final TextView buddyRequestItemDisplayName;

  @NonNull
  public final CircleImageView buddyRequestItemImage;

  @NonNull
  public final ImageView buddyRequestItemImageAccountType;

  /**
   * An inner RelativeLayout distinct from rootView, found by its own id below the root.
   */
  @NonNull
  public final RelativeLayout buddyRequestItemImageContainer;

  @NonNull
  public final ImageView buddyRequestItemPresence;

  @NonNull
  public final TextView buddyRequestItemUri;

  private BuddyRequestListItemNewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView buddyRequestItemAccountName,
      @NonNull TextView buddyRequestItemDisplayName,
      @NonNull CircleImageView buddyRequestItemImage,
      @NonNull ImageView buddyRequestItemImageAccountType,
      @NonNull RelativeLayout buddyRequestItemImageContainer,
      @NonNull ImageView buddyRequestItemPresence, @NonNull TextView buddyRequestItemUri) {
    this.rootView = rootView;
    this.buddyRequestItemAccountName = buddyRequestItemAccountName;
    this.buddyRequestItemDisplayName = buddyRequestItemDisplayName;
    this.buddyRequestItemImage = buddyRequestItemImage;
    this.buddyRequestItemImageAccountType = buddyRequestItemImageAccountType;
    this.buddyRequestItemImageContainer = buddyRequestItemImageContainer;
    this.buddyRequestItemPresence = buddyRequestItemPresence;
    this.buddyRequestItemUri = buddyRequestItemUri;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuddyRequestListItemNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuddyRequestListItemNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the root stays detached and the caller decides where it goes.
    // With true, addView appends it after the parent's existing children.
    View root = inflater.inflate(R.layout.buddy_request_list_item_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuddyRequestListItemNewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Seven lookups run in this order. If two views are absent, for example the presence icon and
    // the uri text, only the presence icon is reported, because the block is left at the first
    // null.
    missingId: {
      id = R.id.buddy_request_item_account_name;
      TextView buddyRequestItemAccountName = rootView.findViewById(id);
      if (buddyRequestItemAccountName == null) {
        break missingId;
      }

      id = R.id.buddy_request_item_display_name;
      TextView buddyRequestItemDisplayName = rootView.findViewById(id);
      if (buddyRequestItemDisplayName == null) {
        break missingId;
      }

      id = R.id.buddy_request_item_image;
      CircleImageView buddyRequestItemImage = rootView.findViewById(id);
      if (buddyRequestItemImage == null) {
        break missingId;
      }

      id = R.id.buddy_request_item_image_account_type;
      ImageView buddyRequestItemImageAccountType = rootView.findViewById(id);
      if (buddyRequestItemImageAccountType == null) {
        break missingId;
      }

      id = R.id.buddy_request_item_image_container;
      RelativeLayout buddyRequestItemImageContainer = rootView.findViewById(id);
      if (buddyRequestItemImageContainer == null) {
        break missingId;
      }

      id = R.id.buddy_request_item_presence;
      ImageView buddyRequestItemPresence = rootView.findViewById(id);
      if (buddyRequestItemPresence == null) {
        break missingId;
      }

      id = R.id.buddy_request_item_uri;
      TextView buddyRequestItemUri = rootView.findViewById(id);
      if (buddyRequestItemUri == null) {
        break missingId;
      }

      // Argument order must match the private constructor's parameters, which follow the same
      // alphabetical order as the fields. Swapping two of the three TextViews would still compile
      // but would bind the wrong views.
      return new BuddyRequestListItemNewBinding((RelativeLayout) rootView,
          buddyRequestItemAccountName, buddyRequestItemDisplayName, buddyRequestItemImage,
          buddyRequestItemImageAccountType, buddyRequestItemImageContainer, buddyRequestItemPresence,
          buddyRequestItemUri);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
