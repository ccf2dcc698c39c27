/*
 * Binds the gbdirectory_tab_item layout, which holds a round avatar image and a name text view
 * under a ConstraintLayout root. inflate creates the view and delegates to bind. bind looks up the
 * avatar and then the name. It builds the binding only when both are found; otherwise it throws a
 * NullPointerException naming the first missing ID.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class GbdirectoryTabItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView gbdirectoryTabItemAvatar;

  @NonNull
  public final TextView gbdirectoryTabItemName;

  private GbdirectoryTabItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView gbdirectoryTabItemAvatar,
      @NonNull TextView gbdirectoryTabItemName) {
    this.rootView = rootView;
    this.gbdirectoryTabItemAvatar = gbdirectoryTabItemAvatar;
    this.gbdirectoryTabItemName = gbdirectoryTabItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GbdirectoryTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GbdirectoryTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent sets layout parameters only; when attachToParent is true, addView attaches the
    // root afterwards, so bind receives the inflated root itself.
    View root = inflater.inflate(R.layout.gbdirectory_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GbdirectoryTabItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each null lookup breaks out of this labeled block with id still holding the missing view's
    // ID; success returns from inside.
    missingId: {
      id = R.id.gbdirectory_tab_item_avatar;
      CircleImageView gbdirectoryTabItemAvatar = rootView.findViewById(id);
      if (gbdirectoryTabItemAvatar == null) {
        break missingId;
      }

      id = R.id.gbdirectory_tab_item_name;
      TextView gbdirectoryTabItemName = rootView.findViewById(id);
      if (gbdirectoryTabItemName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; another root type throws
      // ClassCastException.
      return new GbdirectoryTabItemBinding((ConstraintLayout) rootView, gbdirectoryTabItemAvatar,
          gbdirectoryTabItemName);
    }
    // Runs only after a break. If the avatar is absent, the message ends in
    // id/gbdirectory_tab_item_avatar and the name is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
