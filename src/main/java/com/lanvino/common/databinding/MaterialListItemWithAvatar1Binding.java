/*
 * Binds the material_list_item_with_avatar_1 layout, a RelativeLayout root that holds a
 * CircleImageView and a TextView. inflate creates the tree and optionally attaches it. bind
 * locates preview and then primary_text, and builds the binding only if both are found.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class MaterialListItemWithAvatar1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView preview;

  @NonNull
  public final TextView primaryText;

  private MaterialListItemWithAvatar1Binding(@NonNull RelativeLayout rootView,
      @NonNull CircleImageView preview, @NonNull TextView primaryText) {
    this.rootView = rootView;
    this.preview = preview;
    this.primaryText = primaryText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaterialListItemWithAvatar1Binding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller adds getRoot() wherever the item belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaterialListItemWithAvatar1Binding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.material_list_item_with_avatar_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaterialListItemWithAvatar1Binding bind(@NonNull View rootView) {
    int id;
    // A break skips the return, and id then holds the ID that was not found. For example, if
    // preview is absent, primary_text is never looked up and the error names preview.
    missingId: {
      id = R.id.preview;
      CircleImageView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.primary_text;
      TextView primaryText = rootView.findViewById(id);
      if (primaryText == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout.
      return new MaterialListItemWithAvatar1Binding((RelativeLayout) rootView, preview, primaryText);
    }
    // Converts the numeric ID into its resource name so the exception identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
