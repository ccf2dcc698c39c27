/*
 * Binds one row of the color_picker_list_item layout: a swatch image, a divider and a name label,
 * all under a ConstraintLayout root. The inflate overloads create the row and pass it to bind,
 * which resolves the three views once so a caller can keep the holder and reuse them. bind can
 * also wrap a row that already exists.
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

public final class ColorPickerListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView colorPickerListItemColor;

  /**
   * Declared as a plain View, so bind accepts whatever widget carries this id.
   */
  @NonNull
  public final View colorPickerListItemDivider;

  @NonNull
  public final TextView colorPickerListItemName;

  private ColorPickerListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView colorPickerListItemColor, @NonNull View colorPickerListItemDivider,
      @NonNull TextView colorPickerListItemName) {
    this.rootView = rootView;
    this.colorPickerListItemColor = colorPickerListItemColor;
    this.colorPickerListItemDivider = colorPickerListItemDivider;
    this.colorPickerListItemName = colorPickerListItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row has no container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced to false here so the returned root is the row itself. Attaching, if asked,
    // happens just below.
    View root = inflater.inflate(R.layout.color_picker_list_item, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerListItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    missingId: {
      // Checked in order swatch, divider, name. With the divider and name both missing, only the
      // divider is reported.
      id = R.id.color_picker_list_item_color;
      ImageView colorPickerListItemColor = rootView.findViewById(id);
      if (colorPickerListItemColor == null) {
        break missingId;
      }

      id = R.id.color_picker_list_item_divider;
      View colorPickerListItemDivider = rootView.findViewById(id);
      if (colorPickerListItemDivider == null) {
        break missingId;
      }

      id = R.id.color_picker_list_item_name;
      TextView colorPickerListItemName = rootView.findViewById(id);
      if (colorPickerListItemName == null) {
        break missingId;
      }

      // Reached only when all three views were found. The root must be a ConstraintLayout or this
      // cast throws.
      return new ColorPickerListItemBinding((ConstraintLayout) rootView, colorPickerListItemColor,
          colorPickerListItemDivider, colorPickerListItemName);
    }
    // The failed id is mapped to its resource name for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
