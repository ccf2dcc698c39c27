/*
 * Binds the gallery_list_album_item layout: a LinearLayout root holding a CardView, count and
 * title text views, an image, and a selected-state image. inflate creates the view and hands it to
 * bind. bind finds each child by ID in a fixed order and builds the binding only if every one is
 * present; otherwise it names the first missing ID in a NullPointerException.
 * galleryListItemContainer is not a child found by ID. It is the root itself, so that field and
 * getRoot return the same LinearLayout.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class GalleryListAlbumItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CardView cardView;

    /**
     * Holds the same object as rootView; bind casts the root into this field instead of searching
     * for a child with that name.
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

    private GalleryListAlbumItemBinding(@NonNull LinearLayout rootView, @NonNull CardView cardView,
            @NonNull LinearLayout galleryListItemContainer, @NonNull TextView galleryListItemCount,
            @NonNull ImageView galleryListItemImage, @NonNull ImageView galleryListItemSelected,
            @NonNull TextView galleryListItemTitle) {
        this.rootView = rootView;
        this.cardView = cardView;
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
    public static GalleryListAlbumItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GalleryListAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching is done separately with addView so
        // that bind always receives the inflated layout root, not the parent.
        View root = inflater.inflate(R.layout.gallery_list_album_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GalleryListAlbumItemBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // A lookup that comes back null breaks out of this labeled block with id left on the
        // failing view; only a full pass reaches the return inside.
        missingId: {
            id = R.id.card_view;
            CardView cardView = rootView.findViewById(id);
            if (cardView == null) {
                break missingId;
            }

            // No lookup or null check is needed because this is the root passed in. The cast
            // throws ClassCastException if that root is not a LinearLayout.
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

            // rootView is cast again for the private field, so both the root and the container
            // reference the one LinearLayout.
            return new GalleryListAlbumItemBinding((LinearLayout) rootView, cardView,
                    galleryListItemContainer, galleryListItemCount, galleryListItemImage,
                    galleryListItemSelected, galleryListItemTitle);
        }
        // Reached only through a break. The resource name of the missing ID, such as one ending in
        // id/card_view when the card is absent, goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
