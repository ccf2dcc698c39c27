/*
 * Wraps the custom_checkbox_preference_widget layout, whose root must be a LinearLayout, and
 * exposes its CheckBox found under the framework id android.R.id.checkbox. Both inflate forms end
 * in bind, which finds the checkbox or throws.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class CustomCheckboxPreferenceWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  private CustomCheckboxPreferenceWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkbox) {
    this.rootView = rootView;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomCheckboxPreferenceWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root gets no layout params from a parent and is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomCheckboxPreferenceWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; attaching is done by addView below, so bind receives the
    // inflated root rather than parent.
    View root = inflater.inflate(R.layout.custom_checkbox_preference_widget, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomCheckboxPreferenceWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A framework id, not one from the app's R class, so the error path below resolves it
      // through the system's resources.
      id = android.R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      // The cast runs only after the checkbox is found, and it throws ClassCastException if the
      // root is not a LinearLayout.
      return new CustomCheckboxPreferenceWidgetBinding((LinearLayout) rootView, checkbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
