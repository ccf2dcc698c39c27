/*
 * Wraps the settings-with-badge tablet menu item layout so that callers reach its badge text and
 * its icon through typed fields instead of repeated lookups. Both inflate overloads build the view
 * tree from the layout resource and pass its root to bind. bind finds and checks each child view
 * and then builds the immutable holder. bind can also be called on its own, with a view that was
 * inflated elsewhere.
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

public final class SecondaryTabletMenuItemSettingsWithBadgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView badgeableItemBadge;

  @NonNull
  public final ImageView badgeableItemIcon;

  private SecondaryTabletMenuItemSettingsWithBadgeBinding(@NonNull FrameLayout rootView,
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
  public static SecondaryTabletMenuItemSettingsWithBadgeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecondaryTabletMenuItemSettingsWithBadgeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the inflater can create layout parameters that suit it, but
    // attaching is left false so that only the addView call below adds the view. Passing
    // attachToParent as true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.secondary_tablet_menu_item_settings_with_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecondaryTabletMenuItemSettingsWithBadgeBinding bind(@NonNull View rootView) {
    // Every required view must exist; otherwise the first missing ID is reported.
    int id;
    // Breaking out of this labeled block leaves id holding the ID whose lookup failed. The code
    // after the block turns that ID into a resource name for the exception message.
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

      // The root of the layout must itself be a FrameLayout, or this cast throws
      // ClassCastException.
      return new SecondaryTabletMenuItemSettingsWithBadgeBinding((FrameLayout) rootView,
          badgeableItemBadge, badgeableItemIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
