/*
 * Binds the more_main_screen_inapp_premium_list_item layout, rooted at a LinearLayout, to two
 * ImageView fields and one TextView field. inflate builds the tree and hands its root to bind.
 * bind finds each view by id in order and throws a NullPointerException naming the first id it
 * cannot find, so no instance is built with a missing view.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class MoreMainScreenInappPremiumListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMainMoreScreenItem2;

  /**
   * This shares the ImageView type with ivMainMoreScreenItem2, so only the constructor argument
   * order in bind decides which image ends up in which field.
   */
  @NonNull
  public final ImageView settingsListItemIcon;

  @NonNull
  public final TextView settingsListItemName;

  private MoreMainScreenInappPremiumListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivMainMoreScreenItem2, @NonNull ImageView settingsListItemIcon,
      @NonNull TextView settingsListItemName) {
    this.rootView = rootView;
    this.ivMainMoreScreenItem2 = ivMainMoreScreenItem2;
    this.settingsListItemIcon = settingsListItemIcon;
    this.settingsListItemName = settingsListItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreMainScreenInappPremiumListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreMainScreenInappPremiumListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent affects only the root's layout params. Attaching happens afterward through addView,
    // which fails on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.more_main_screen_inapp_premium_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreMainScreenInappPremiumListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // The id iv_MainMoreScreenItem2 mixes capitals and underscores, while the field drops the
      // underscore. It is checked first, so it is the one named if several ids are missing.
      id = R.id.iv_MainMoreScreenItem2;
      ImageView ivMainMoreScreenItem2 = rootView.findViewById(R.id.iv_MainMoreScreenItem2);
      if (ivMainMoreScreenItem2 == null) {
        break missingId;
      }

      id = R.id.settings_list_item_icon;
      ImageView settingsListItemIcon = rootView.findViewById(R.id.settings_list_item_icon);
      if (settingsListItemIcon == null) {
        break missingId;
      }

      // This lookup carries an implicit cast to TextView. A view with this id of another class
      // raises ClassCastException instead of the named-id error.
      id = R.id.settings_list_item_name;
      TextView settingsListItemName = rootView.findViewById(R.id.settings_list_item_name);
      if (settingsListItemName == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all three lookups succeed. The two ImageView arguments
      // must stay in the constructor's order.
      return new MoreMainScreenInappPremiumListItemBinding((LinearLayout) rootView,
          ivMainMoreScreenItem2, settingsListItemIcon, settingsListItemName);
    }
    // Reached only through break. getResourceName gives the package:id/name string for whichever
    // id failed, and that string is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
