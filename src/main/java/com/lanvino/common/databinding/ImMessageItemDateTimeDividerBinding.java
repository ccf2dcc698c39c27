/*
 * Binds the im_message_item_date_time_divider layout: a LinearLayout root holding one date divider
 * text view. inflate creates the view and delegates to bind. bind looks up that one ID and either
 * builds the binding or throws a NullPointerException naming the missing ID.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ImMessageItemDateTimeDividerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView imItemDateDivider;

  private ImMessageItemDateTimeDividerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView imItemDateDivider) {
    this.rootView = rootView;
    this.imItemDateDivider = imItemDateDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImMessageItemDateTimeDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImMessageItemDateTimeDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; when attachToParent is true, addView attaches
    // the root afterwards, so bind gets the root itself.
    View root = inflater.inflate(R.layout.im_message_item_date_time_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImMessageItemDateTimeDividerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // With a single lookup, the break from this labeled block always leaves id at
    // im_item_date_divider.
    missingId: {
      id = R.id.im_item_date_divider;
      TextView imItemDateDivider = rootView.findViewById(id);
      if (imItemDateDivider == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException even
      // when the divider was found.
      return new ImMessageItemDateTimeDividerBinding((LinearLayout) rootView, imItemDateDivider);
    }
    // Reached only when the divider is missing, giving a message that ends in
    // id/im_item_date_divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
