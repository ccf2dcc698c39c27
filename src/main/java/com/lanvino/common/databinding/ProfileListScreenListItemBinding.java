/*
 * Binds one row of the profile list, the profile_list_screen_list_item layout, exposing two
 * images, a checkbox, a nested LinearLayout and a name text beneath a LinearLayout root. A caller
 * inflates the row, or passes an existing row view to bind, which resolves all five children by id
 * in a fixed order. The returned binding keeps final references to those views, so later access to
 * a row's views needs no further lookups.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ProfileListScreenListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView profileScreenListItemArrowMore;

  @NonNull
  public final ImageView profileScreenListItemDelete;

  @NonNull
  public final CheckBox profileScreenListItemKeepPasswordCheckbox;

  @NonNull
  public final LinearLayout profileScreenListItemMoreContainer;

  @NonNull
  public final TextView profileScreenListItemName;

  private ProfileListScreenListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView profileScreenListItemArrowMore,
      @NonNull ImageView profileScreenListItemDelete,
      @NonNull CheckBox profileScreenListItemKeepPasswordCheckbox,
      @NonNull LinearLayout profileScreenListItemMoreContainer,
      @NonNull TextView profileScreenListItemName) {
    this.rootView = rootView;
    this.profileScreenListItemArrowMore = profileScreenListItemArrowMore;
    this.profileScreenListItemDelete = profileScreenListItemDelete;
    this.profileScreenListItemKeepPasswordCheckbox = profileScreenListItemKeepPasswordCheckbox;
    this.profileScreenListItemMoreContainer = profileScreenListItemMoreContainer;
    this.profileScreenListItemName = profileScreenListItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileListScreenListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater creates no parent-specific layout params for the row. Use the
    // three-argument form with the intended parent when those params matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileListScreenListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the explicit addView below, so attachToParent true with a null parent
    // throws NullPointerException there.
    View root = inflater.inflate(R.layout.profile_list_screen_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileListScreenListItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in the order arrow, delete, checkbox, container, name, and the first null stops
    // the rest. A row missing both the checkbox and the name reports only
    // profile_screen_list_item_keep_password_checkbox.
    missingId: {
      id = R.id.profile_screen_list_item_arrow_more;
      ImageView profileScreenListItemArrowMore = rootView.findViewById(id);
      if (profileScreenListItemArrowMore == null) {
        break missingId;
      }

      id = R.id.profile_screen_list_item_delete;
      ImageView profileScreenListItemDelete = rootView.findViewById(id);
      if (profileScreenListItemDelete == null) {
        break missingId;
      }

      id = R.id.profile_screen_list_item_keep_password_checkbox;
      CheckBox profileScreenListItemKeepPasswordCheckbox = rootView.findViewById(id);
      if (profileScreenListItemKeepPasswordCheckbox == null) {
        break missingId;
      }

      id = R.id.profile_screen_list_item_more_container;
      // findViewById also matches the view it is called on, so if the root itself carried this id
      // the container would resolve to the root.
      LinearLayout profileScreenListItemMoreContainer = rootView.findViewById(id);
      if (profileScreenListItemMoreContainer == null) {
        break missingId;
      }

      id = R.id.profile_screen_list_item_name;
      TextView profileScreenListItemName = rootView.findViewById(id);
      if (profileScreenListItemName == null) {
        break missingId;
      }

      // Construction happens only after every lookup succeeded, so a binding never holds a null
      // view. The root cast is the last step that can fail.
      return new ProfileListScreenListItemBinding((LinearLayout) rootView,
          profileScreenListItemArrowMore, profileScreenListItemDelete,
          profileScreenListItemKeepPasswordCheckbox, profileScreenListItemMoreContainer,
          profileScreenListItemName);
    }
    // The message carries the resource name of the missing view, not its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
