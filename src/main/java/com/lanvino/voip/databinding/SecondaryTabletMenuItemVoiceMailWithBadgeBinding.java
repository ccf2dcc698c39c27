/*
 * Gives typed access to the badge TextView and the icon ImageView of the voice-mail-with-badge
 * tablet menu item layout. Inflating goes through bind. bind finds both children by ID, stops at
 * the first one that is missing, and otherwise builds a holder whose fields never change
 * afterwards.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class SecondaryTabletMenuItemVoiceMailWithBadgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView badgeableItemBadge;

  @NonNull
  public final ImageView badgeableItemIcon;

  private SecondaryTabletMenuItemVoiceMailWithBadgeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView badgeableItemBadge, @NonNull ImageView badgeableItemIcon) {
    this.rootView = rootView;
    this.badgeableItemBadge = badgeableItemBadge;
    this.badgeableItemIcon = badgeableItemIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecondaryTabletMenuItemVoiceMailWithBadgeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecondaryTabletMenuItemVoiceMailWithBadgeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the explicit addView below attaches the view. The parent passed here just lets the
    // inflater make matching layout parameters, and it must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.secondary_tablet_menu_item_voice_mail_with_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecondaryTabletMenuItemVoiceMailWithBadgeBinding bind(@NonNull View rootView) {
    // Every required view must exist; otherwise the first missing ID is reported.
    int id;
    // Each failed check jumps past the return to the code after this block. At that point id still
    // holds the ID that was not found, for example the icon's ID when the badge is present but the
    // icon is not.
    missingId: {
      id = R.id.badgeable_item_badge;
      TextView badgeableItemBadge = rootView.findViewById(id);
      if (badgeableItemBadge == null) {
        break missingId;
      }

      id = R.id.badgeable_item_icon;
      ImageView badgeableItemIcon = rootView.findViewById(id);
      if (badgeableItemIcon == null) {
        break missingId;
      }

      // A root of any type other than FrameLayout fails this cast with ClassCastException.
      return new SecondaryTabletMenuItemVoiceMailWithBadgeBinding((FrameLayout) rootView,
          badgeableItemBadge, badgeableItemIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
