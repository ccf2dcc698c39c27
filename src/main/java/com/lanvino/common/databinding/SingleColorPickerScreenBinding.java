/*
 * Wraps the single_color_picker_screen layout, a LinearLayout root holding one ColorPickerView.
 * inflate builds the tree and passes it to bind, which finds the picker by ID and throws naming
 * that ID if it is absent. A constructed binding therefore always holds a non-null picker, and
 * callers read and set the color through that field.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.rarepebble.colorpicker.ColorPickerView;

public final class SingleColorPickerScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ColorPickerView singleColorPickerScreenColorPickerView;

  private SingleColorPickerScreenBinding(@NonNull LinearLayout rootView,
      @NonNull ColorPickerView singleColorPickerScreenColorPickerView) {
    this.rootView = rootView;
    this.singleColorPickerScreenColorPickerView = singleColorPickerScreenColorPickerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleColorPickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleColorPickerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only shapes layout params; addView below attaches it, and
    // that needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.single_color_picker_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleColorPickerScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.single_color_picker_screen_color_picker_view;
      ColorPickerView singleColorPickerScreenColorPickerView = rootView.findViewById(id);
      // The only lookup, so a break always names single_color_picker_screen_color_picker_view.
      if (singleColorPickerScreenColorPickerView == null) {
        break missingId;
      }

      return new SingleColorPickerScreenBinding((LinearLayout) rootView,
          singleColorPickerScreenColorPickerView);
    }
    // getResourceName gives a readable package:id/entry name for the message instead of the
    // integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
