/*
 * Binds the gallery_screen layout under a ConstraintLayout root. It holds toolbar containers, the
 * RecyclerView list, an empty-state text, a toolbar count, the custom Toolbar, and a nested
 * MissingPermissionErrorStateBinding for the included no-permission view. inflate creates the view
 * and calls bind. bind resolves eight IDs in a fixed order and builds the nested binding as soon
 * as its view is found. The first missing ID ends binding with a NullPointerException that names
 * it. An exception thrown by the nested bind also ends binding, before the later IDs are checked.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;

public final class GalleryScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout filePickerScreenToolbarContainer;

  @NonNull
  public final ImageView galleryListItemCheck;

  @NonNull
  public final RecyclerView galleryScreenList;

  @NonNull
  public final TextView galleryScreenNoImages;

  /**
   * Wraps the included view in its own binding, so that view's children are reached through this
   * field and not through views on this class.
   */
  @NonNull
  public final MissingPermissionErrorStateBinding galleryScreenNoPermission;

  @NonNull
  public final ConstraintLayout galleryScreenToolbarContainer;

  @NonNull
  public final TextView galleryScreenToolbarCount;

  @NonNull
  public final Toolbar screenToolbarLeft;

  private GalleryScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout filePickerScreenToolbarContainer,
      @NonNull ImageView galleryListItemCheck, @NonNull RecyclerView galleryScreenList,
      @NonNull TextView galleryScreenNoImages,
      @NonNull MissingPermissionErrorStateBinding galleryScreenNoPermission,
      @NonNull ConstraintLayout galleryScreenToolbarContainer,
      @NonNull TextView galleryScreenToolbarCount, @NonNull Toolbar screenToolbarLeft) {
    this.rootView = rootView;
    this.filePickerScreenToolbarContainer = filePickerScreenToolbarContainer;
    this.galleryListItemCheck = galleryListItemCheck;
    this.galleryScreenList = galleryScreenList;
    this.galleryScreenNoImages = galleryScreenNoImages;
    this.galleryScreenNoPermission = galleryScreenNoPermission;
    this.galleryScreenToolbarContainer = galleryScreenToolbarContainer;
    this.galleryScreenToolbarCount = galleryScreenToolbarCount;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching happens afterwards with addView,
    // so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.gallery_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null lookup breaks out of this labeled block with id set to that view's ID; only a pass
    // with all views found reaches the return.
    missingId: {
      id = R.id.file_picker_screen_toolbar_container;
      FrameLayout filePickerScreenToolbarContainer = rootView.findViewById(id);
      if (filePickerScreenToolbarContainer == null) {
        break missingId;
      }

      id = R.id.gallery_list_item_check;
      ImageView galleryListItemCheck = rootView.findViewById(id);
      if (galleryListItemCheck == null) {
        break missingId;
      }

      id = R.id.gallery_screen_list;
      RecyclerView galleryScreenList = rootView.findViewById(id);
      if (galleryScreenList == null) {
        break missingId;
      }

      id = R.id.gallery_screen_no_images;
      TextView galleryScreenNoImages = rootView.findViewById(id);
      if (galleryScreenNoImages == null) {
        break missingId;
      }

      id = R.id.gallery_screen_no_permission;
      // Looked up as a plain View because it is the root of an included layout; the next statement
      // builds the typed binding from it.
      View galleryScreenNoPermission = rootView.findViewById(id);
      if (galleryScreenNoPermission == null) {
        break missingId;
      }
      // This runs before the remaining toolbar lookups, so an exception from this nested bind
      // stops binding before gallery_screen_toolbar_container and the later IDs are checked.
      MissingPermissionErrorStateBinding binding_galleryScreenNoPermission = MissingPermissionErrorStateBinding.bind(galleryScreenNoPermission);

      id = R.id.gallery_screen_toolbar_container;
      ConstraintLayout galleryScreenToolbarContainer = rootView.findViewById(id);
      if (galleryScreenToolbarContainer == null) {
        break missingId;
      }

      id = R.id.gallery_screen_toolbar_count;
      TextView galleryScreenToolbarCount = rootView.findViewById(id);
      if (galleryScreenToolbarCount == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      Toolbar screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout. The nested binding, not the raw view, is what
      // the field stores.
      return new GalleryScreenBinding((ConstraintLayout) rootView, filePickerScreenToolbarContainer,
          galleryListItemCheck, galleryScreenList, galleryScreenNoImages,
          binding_galleryScreenNoPermission, galleryScreenToolbarContainer, galleryScreenToolbarCount,
          screenToolbarLeft);
    }
    // Reached only by a break. For example, a missing list gives a message ending in
    // id/gallery_screen_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
