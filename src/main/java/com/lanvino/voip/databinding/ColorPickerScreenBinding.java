/*
 * Binds the color picker layout, a LinearLayout root holding one RecyclerView list. inflate builds
 * the tree from R.layout.color_picker_screen, and bind looks up the list by ID, returning a
 * binding with both references or throwing a NullPointerException that names the missing ID.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class ColorPickerScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView colorPickerScreenList;

  private ColorPickerScreenBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView colorPickerScreenList) {
    this.rootView = rootView;
    this.colorPickerScreenList = colorPickerScreenList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.color_picker_screen, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.color_picker_screen_list;
      RecyclerView colorPickerScreenList = rootView.findViewById(id);
      if (colorPickerScreenList == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the bound root is not a LinearLayout.
      return new ColorPickerScreenBinding((LinearLayout) rootView, colorPickerScreenList);
    }
    // Reached only when the list lookup breaks out, so id still holds
    // R.id.color_picker_screen_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
