/*
 * Binds the gallery_list_image_item layout: a LinearLayout root with count and title text views,
 * an image, and a selected-state image. It has the same field set as the album item binding except
 * that there is no CardView. inflate creates the view and delegates to bind. bind checks four
 * child IDs in order and throws a NullPointerException naming the first one it cannot find. The
 * container field is the root view itself.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class GalleryListImageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, taken from the root in bind rather than found by ID.
   */
  @NonNull
  public final LinearLayout galleryListItemContainer;

  @NonNull
  public final TextView galleryListItemCount;

  @NonNull
  public final ImageView galleryListItemImage;

  @NonNull
  public final ImageView galleryListItemSelected;

  @NonNull
  public final TextView galleryListItemTitle;

  private GalleryListImageItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout galleryListItemContainer, @NonNull TextView galleryListItemCount,
      @NonNull ImageView galleryListItemImage, @NonNull ImageView galleryListItemSelected,
      @NonNull TextView galleryListItemTitle) {
    this.rootView = rootView;
    this.galleryListItemContainer = galleryListItemContainer;
    this.galleryListItemCount = galleryListItemCount;
    this.galleryListItemImage = galleryListItemImage;
    this.galleryListItemSelected = galleryListItemSelected;
    this.galleryListItemTitle = galleryListItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryListImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryListImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; attaching is a separate addView step, so bind
    // always gets the inflated root.
    View root = inflater.inflate(R.layout.gallery_list_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryListImageItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // id is assigned before each lookup, so when a null result breaks this labeled block, id names
    // the view that was missing.
    missingId: {
      // Comes first and needs no null check because it is the root itself; a root that is not a
      // LinearLayout throws ClassCastException before any child is looked up.
      LinearLayout galleryListItemContainer = (LinearLayout) rootView;

      id = R.id.gallery_list_item_count;
      TextView galleryListItemCount = rootView.findViewById(id);
      if (galleryListItemCount == null) {
        break missingId;
      }

      id = R.id.gallery_list_item_image;
      ImageView galleryListItemImage = rootView.findViewById(id);
      if (galleryListItemImage == null) {
        break missingId;
      }

      id = R.id.gallery_list_item_selected;
      ImageView galleryListItemSelected = rootView.findViewById(id);
      if (galleryListItemSelected == null) {
        break missingId;
      }

      id = R.id.gallery_list_item_title;
      TextView galleryListItemTitle = rootView.findViewById(id);
      if (galleryListItemTitle == null) {
        break missingId;
      }

      return new GalleryListImageItemBinding((LinearLayout) rootView, galleryListItemContainer,
          galleryListItemCount, galleryListItemImage, galleryListItemSelected, galleryListItemTitle);
    }
    // Runs only after a break. For example, a missing title view gives a message ending in
    // id/gallery_list_item_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
