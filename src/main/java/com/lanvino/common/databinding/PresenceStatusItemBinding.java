/*
 * Gives typed access to the views of the presence_status_item layout: a name text and two images
 * under a RelativeLayout root. Both inflate overloads build the view tree and hand it to bind.
 * bind looks up each required child by id and either returns a binding holding all of them or
 * throws naming the first id it could not find. The fields are final and set once in the private
 * constructor, so a binding keeps the views it was built from.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PresenceStatusItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView presenceStatusItemName;

  @NonNull
  public final ImageView presenceStatusItemSelected;

  @NonNull
  public final ImageView presenceStatusItemStatus;

  private PresenceStatusItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView presenceStatusItemName, @NonNull ImageView presenceStatusItemSelected,
      @NonNull ImageView presenceStatusItemStatus) {
    this.rootView = rootView;
    this.presenceStatusItemName = presenceStatusItemName;
    this.presenceStatusItemSelected = presenceStatusItemSelected;
    this.presenceStatusItemStatus = presenceStatusItemStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresenceStatusItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root comes back detached, and the caller places it in a hierarchy if
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresenceStatusItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that fit it, while
    // attaching is done by hand below. A null parent with attachToParent true therefore fails with
    // a NullPointerException at addView.
    View root = inflater.inflate(R.layout.presence_status_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresenceStatusItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each lookup stores its id before searching, so breaking out of the labeled block leaves id
    // set to the first view not found. For example, if the name text is present but the selected
    // image is missing, the error names presence_status_item_selected and the status image is
    // never searched.
    missingId: {
      id = R.id.presence_status_item_name;
      TextView presenceStatusItemName = rootView.findViewById(id);
      if (presenceStatusItemName == null) {
        break missingId;
      }

      id = R.id.presence_status_item_selected;
      ImageView presenceStatusItemSelected = rootView.findViewById(id);
      if (presenceStatusItemSelected == null) {
        break missingId;
      }

      id = R.id.presence_status_item_status;
      ImageView presenceStatusItemStatus = rootView.findViewById(id);
      if (presenceStatusItemStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout, even when every
      // child was found.
      return new PresenceStatusItemBinding((RelativeLayout) rootView, presenceStatusItemName,
          presenceStatusItemSelected, presenceStatusItemStatus);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
