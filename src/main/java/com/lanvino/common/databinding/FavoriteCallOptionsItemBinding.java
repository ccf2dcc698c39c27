/*
 * Wraps one inflated row layout and gives typed references to its divider, label and number views,
 * so callers do not repeat lookups. Both inflate overloads lead into bind. bind resolves every
 * child by ID and fails fast, naming the resource of the first absent one. The constructor is
 * private and only bind calls it, so an instance exists only after all three lookups succeed.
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

public final class FavoriteCallOptionsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View favoriteCallOptionsItemDivider;

  @NonNull
  public final TextView favoriteCallOptionsItemLabel;

  @NonNull
  public final TextView favoriteCallOptionsItemNumber;

  private FavoriteCallOptionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View favoriteCallOptionsItemDivider, @NonNull TextView favoriteCallOptionsItemLabel,
      @NonNull TextView favoriteCallOptionsItemNumber) {
    this.rootView = rootView;
    this.favoriteCallOptionsItemDivider = favoriteCallOptionsItemDivider;
    this.favoriteCallOptionsItemLabel = favoriteCallOptionsItemLabel;
    this.favoriteCallOptionsItemNumber = favoriteCallOptionsItemNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteCallOptionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the inflater has no parent to build layout params
    // from, so the root's XML layout attributes are not applied at this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteCallOptionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater itself never attaches; parent only shapes the root's
    // layout params. Attachment is done by hand just below, and a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.favorite_call_options_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteCallOptionsItemBinding bind(@NonNull View rootView) {
    // Holds the ID of the most recent lookup, so after a break it names the first missing child in
    // the order divider, label, number.
    int id;
    missingId: {
      id = R.id.favorite_call_options_item_divider;
      View favoriteCallOptionsItemDivider = rootView.findViewById(id);
      if (favoriteCallOptionsItemDivider == null) {
        break missingId;
      }

      id = R.id.favorite_call_options_item_label;
      TextView favoriteCallOptionsItemLabel = rootView.findViewById(id);
      if (favoriteCallOptionsItemLabel == null) {
        break missingId;
      }

      id = R.id.favorite_call_options_item_number;
      TextView favoriteCallOptionsItemNumber = rootView.findViewById(id);
      if (favoriteCallOptionsItemNumber == null) {
        break missingId;
      }

      return new FavoriteCallOptionsItemBinding((ConstraintLayout) rootView,
          favoriteCallOptionsItemDivider, favoriteCallOptionsItemLabel,
          favoriteCallOptionsItemNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
