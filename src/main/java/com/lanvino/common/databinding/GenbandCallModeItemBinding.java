/*
 * Binds the genband_call_mode_item layout, which is a ConstraintLayout root with a divider view
 * and a text view. inflate creates the view and hands it to bind. bind finds the divider and then
 * the text by ID. It throws a NullPointerException naming whichever required ID it reaches first
 * without a match.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class GenbandCallModeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class with this ID satisfies bind; only generic View methods
   * are available through this field.
   */
  @NonNull
  public final View genbandCallModeItemDivider;

  @NonNull
  public final TextView genbandCallModeItemText;

  private GenbandCallModeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View genbandCallModeItemDivider, @NonNull TextView genbandCallModeItemText) {
    this.rootView = rootView;
    this.genbandCallModeItemDivider = genbandCallModeItemDivider;
    this.genbandCallModeItemText = genbandCallModeItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenbandCallModeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenbandCallModeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout parameters only; attaching is a separate addView call.
    View root = inflater.inflate(R.layout.genband_call_mode_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenbandCallModeItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // id is updated before each lookup, so a break from this labeled block leaves it on the view
    // that was missing.
    missingId: {
      id = R.id.genband_call_mode_item_divider;
      // Stored as a View with no narrower type, so this lookup fails only when the ID is absent.
      View genbandCallModeItemDivider = rootView.findViewById(id);
      if (genbandCallModeItemDivider == null) {
        break missingId;
      }

      id = R.id.genband_call_mode_item_text;
      TextView genbandCallModeItemText = rootView.findViewById(id);
      if (genbandCallModeItemText == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; both children must have been found to get here.
      return new GenbandCallModeItemBinding((ConstraintLayout) rootView,
          genbandCallModeItemDivider, genbandCallModeItemText);
    }
    // Reached only by a break. The resource name of the failing ID becomes the end of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
