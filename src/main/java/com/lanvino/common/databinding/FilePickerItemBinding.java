/*
 * Gives typed access to the four child views of a file list row: an image, two text views and a
 * FrameLayout container, all beneath a ConstraintLayout root. The inflate overloads create the
 * view detached, optionally add it to a parent and pass it to bind. bind resolves every child
 * below the given root and throws NullPointerException naming the first ID it cannot find. No
 * partly filled instance is ever created.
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
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class FilePickerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView filePickerItemImage;

  @NonNull
  public final TextView filePickerItemName;

  @NonNull
  public final FrameLayout filePickerItemSelectedContainer;

  @NonNull
  public final TextView filePickerItemSize;

  private FilePickerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView filePickerItemImage, @NonNull TextView filePickerItemName,
      @NonNull FrameLayout filePickerItemSelectedContainer, @NonNull TextView filePickerItemSize) {
    this.rootView = rootView;
    this.filePickerItemImage = filePickerItemImage;
    this.filePickerItemName = filePickerItemName;
    this.filePickerItemSelectedContainer = filePickerItemSelectedContainer;
    this.filePickerItemSize = filePickerItemSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilePickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilePickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.file_picker_item, parent, false);
    // attachToParent true requires a non-null parent; the row is added only after inflation has
    // finished.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that already contains this row layout, not only one just inflated here.
   * Lookups search the whole subtree beneath rootView and change nothing.
   */
  @NonNull
  public static FilePickerItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.file_picker_item_image;
      // findViewById casts to the declared type at assignment. A view that has this ID but is not
      // an ImageView therefore throws ClassCastException instead of reaching the missing-ID path.
      ImageView filePickerItemImage = rootView.findViewById(id);
      if (filePickerItemImage == null) {
        break missingId;
      }

      id = R.id.file_picker_item_name;
      TextView filePickerItemName = rootView.findViewById(id);
      if (filePickerItemName == null) {
        break missingId;
      }

      id = R.id.file_picker_item_selected_container;
      FrameLayout filePickerItemSelectedContainer = rootView.findViewById(id);
      if (filePickerItemSelectedContainer == null) {
        break missingId;
      }

      id = R.id.file_picker_item_size;
      TextView filePickerItemSize = rootView.findViewById(id);
      if (filePickerItemSize == null) {
        break missingId;
      }

      return new FilePickerItemBinding((ConstraintLayout) rootView, filePickerItemImage,
          filePickerItemName, filePickerItemSelectedContainer, filePickerItemSize);
    }
    // Reached only through a break, with id still holding the failed lookup, e.g.
    // file_picker_item_size when the first three children resolved but the size text did not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
