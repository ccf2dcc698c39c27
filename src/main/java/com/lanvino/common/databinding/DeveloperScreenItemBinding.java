/*
 * Binds the developer_screen_item layout, a ConstraintLayout holding an ImageView and a TextView.
 * inflate produces the view tree and calls bind. bind resolves both ids and either returns a fully
 * populated binding or throws a NullPointerException naming the absent id.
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

public final class DeveloperScreenItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView developerScreenItemIcon;

  @NonNull
  public final TextView developerScreenItemText;

  private DeveloperScreenItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView developerScreenItemIcon, @NonNull TextView developerScreenItemText) {
    this.rootView = rootView;
    this.developerScreenItemIcon = developerScreenItemIcon;
    this.developerScreenItemText = developerScreenItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeveloperScreenItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeveloperScreenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned binding wraps the item root. A caller passing
    // attachToParent true must also pass a parent, or addView throws.
    View root = inflater.inflate(R.layout.developer_screen_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeveloperScreenItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The icon is checked before the text, so if both ids are missing the message names
    // developer_screen_item_icon.
    missingId: {
      id = R.id.developer_screen_item_icon;
      ImageView developerScreenItemIcon = rootView.findViewById(id);
      if (developerScreenItemIcon == null) {
        break missingId;
      }

      id = R.id.developer_screen_item_text;
      TextView developerScreenItemText = rootView.findViewById(id);
      if (developerScreenItemText == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new DeveloperScreenItemBinding((ConstraintLayout) rootView, developerScreenItemIcon,
          developerScreenItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
