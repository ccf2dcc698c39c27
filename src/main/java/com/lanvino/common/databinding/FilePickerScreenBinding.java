/*
 * Binds the file picker screen. Its ConstraintLayout root holds a list and its container,
 * empty-state and selection views, a selection toolbar, a screen toolbar and an included
 * error-state layout that gets its own binding object. inflate creates the tree detached, attaches
 * it on request and hands it to bind. bind walks ten IDs in a fixed order and constructs this
 * binding only once every one resolves. The nested binding is built partway through that walk, so
 * a failure inside it ends the walk before the later IDs are checked.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;

public final class FilePickerScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout browserOtherSourcesView;

  @NonNull
  public final ImageView filePickerScreenItemCheck;

  @NonNull
  public final RecyclerView filePickerScreenList;

  @NonNull
  public final FrameLayout filePickerScreenListContainter;

  @NonNull
  public final TextView filePickerScreenNoImages;

  /**
   * Holds a binding object rather than a raw View; it is built from the view found under
   * file_picker_screen_no_permission.
   */
  @NonNull
  public final MissingPermissionErrorStateBinding filePickerScreenNoPermission;

  @NonNull
  public final TextView filePickerScreenSelectedCount;

  @NonNull
  public final ConstraintLayout filePickerScreenSelectionToolbar;

  @NonNull
  public final FrameLayout filePickerScreenToolbarContainer;

  @NonNull
  public final Toolbar screenToolbarLeft;

  private FilePickerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout browserOtherSourcesView, @NonNull ImageView filePickerScreenItemCheck,
      @NonNull RecyclerView filePickerScreenList,
      @NonNull FrameLayout filePickerScreenListContainter,
      @NonNull TextView filePickerScreenNoImages,
      @NonNull MissingPermissionErrorStateBinding filePickerScreenNoPermission,
      @NonNull TextView filePickerScreenSelectedCount,
      @NonNull ConstraintLayout filePickerScreenSelectionToolbar,
      @NonNull FrameLayout filePickerScreenToolbarContainer, @NonNull Toolbar screenToolbarLeft) {
    this.rootView = rootView;
    this.browserOtherSourcesView = browserOtherSourcesView;
    this.filePickerScreenItemCheck = filePickerScreenItemCheck;
    this.filePickerScreenList = filePickerScreenList;
    this.filePickerScreenListContainter = filePickerScreenListContainter;
    this.filePickerScreenNoImages = filePickerScreenNoImages;
    this.filePickerScreenNoPermission = filePickerScreenNoPermission;
    this.filePickerScreenSelectedCount = filePickerScreenSelectedCount;
    this.filePickerScreenSelectionToolbar = filePickerScreenSelectionToolbar;
    this.filePickerScreenToolbarContainer = filePickerScreenToolbarContainer;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilePickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilePickerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root; parent only supplies layout params here,
    // and adding to it happens below when attachToParent is true.
    View root = inflater.inflate(R.layout.file_picker_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilePickerScreenBinding bind(@NonNull View rootView) {
    // rootView must be the root of this screen layout or an equivalent tree. Nothing is attached
    // or modified; views are only looked up and checked for null.
    int id;
    // id tracks the lookup in progress. On break it names the first ID with no matching view,
    // checked in field order from browser_other_sources_view through screen_toolbar_left.
    missingId: {
      id = R.id.browser_other_sources_view;
      LinearLayout browserOtherSourcesView = rootView.findViewById(id);
      if (browserOtherSourcesView == null) {
        break missingId;
      }

      id = R.id.file_picker_screen_item_check;
      ImageView filePickerScreenItemCheck = rootView.findViewById(id);
      if (filePickerScreenItemCheck == null) {
        break missingId;
      }

      id = R.id.file_picker_screen_list;
      RecyclerView filePickerScreenList = rootView.findViewById(id);
      if (filePickerScreenList == null) {
        break missingId;
      }

      id = R.id.file_picker_screen_list_containter;
      FrameLayout filePickerScreenListContainter = rootView.findViewById(id);
      if (filePickerScreenListContainter == null) {
        break missingId;
      }

      id = R.id.file_picker_screen_no_images;
      TextView filePickerScreenNoImages = rootView.findViewById(id);
      if (filePickerScreenNoImages == null) {
        break missingId;
      }

      id = R.id.file_picker_screen_no_permission;
      // Fetched as a plain View because its children are resolved separately by the nested binding
      // class on the next step.
      View filePickerScreenNoPermission = rootView.findViewById(id);
      if (filePickerScreenNoPermission == null) {
        break missingId;
      }
      // Runs before the remaining four lookups. If this nested bind throws, that exception
      // propagates unchanged and the selected count, selection toolbar, toolbar container and
      // toolbar are never checked.
      MissingPermissionErrorStateBinding binding_filePickerScreenNoPermission = MissingPermissionErrorStateBinding.bind(filePickerScreenNoPermission);

      id = R.id.file_picker_screen_selected_count;
      TextView filePickerScreenSelectedCount = rootView.findViewById(id);
      if (filePickerScreenSelectedCount == null) {
        break missingId;
      }

      id = R.id.file_picker_screen_selection_toolbar;
      ConstraintLayout filePickerScreenSelectionToolbar = rootView.findViewById(id);
      if (filePickerScreenSelectionToolbar == null) {
        break missingId;
      }

      id = R.id.file_picker_screen_toolbar_container;
      FrameLayout filePickerScreenToolbarContainer = rootView.findViewById(id);
      if (filePickerScreenToolbarContainer == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      Toolbar screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }

      // All ten children have resolved at this point, so the root cast is the only step left that
      // can fail.
      return new FilePickerScreenBinding((ConstraintLayout) rootView, browserOtherSourcesView,
          filePickerScreenItemCheck, filePickerScreenList, filePickerScreenListContainter,
          filePickerScreenNoImages, binding_filePickerScreenNoPermission,
          filePickerScreenSelectedCount, filePickerScreenSelectionToolbar,
          filePickerScreenToolbarContainer, screenToolbarLeft);
    }
    // Example: a layout that lacks file_picker_screen_selected_count passes the nested bind,
    // breaks on that lookup and reports the ID's full resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
