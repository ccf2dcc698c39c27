/*
 * Binds the activity_layout_wrapper_v2 layout: a FrameLayout root holding a main FrameLayout
 * container and an undo section wrapped in an UndoActionBinding. bind finds the container first,
 * then the undo view. It passes the undo view to UndoActionBinding.bind, so callers get both the
 * container and the nested typed views from one call.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ActivityLayoutWrapperV2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityContainerMain;

  @NonNull
  public final UndoActionBinding activityUndoAction;

  private ActivityLayoutWrapperV2Binding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityContainerMain, @NonNull UndoActionBinding activityUndoAction) {
    this.rootView = rootView;
    this.activityContainerMain = activityContainerMain;
    this.activityUndoAction = activityUndoAction;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLayoutWrapperV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLayoutWrapperV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // root is returned even when it is attached, so getRoot gives the wrapper FrameLayout and not
    // the parent.
    View root = inflater.inflate(R.layout.activity_layout_wrapper_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLayoutWrapperV2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activity_container_main;
      // Only presence and type are checked here; the container's own children are not part of this
      // binding.
      FrameLayout activityContainerMain = rootView.findViewById(id);
      if (activityContainerMain == null) {
        break missingId;
      }

      id = R.id.activity_undo_action;
      View activityUndoAction = rootView.findViewById(id);
      if (activityUndoAction == null) {
        break missingId;
      }
      // Called only once the undo view is known to exist, with that same view instance as the
      // nested root.
      UndoActionBinding binding_activityUndoAction = UndoActionBinding.bind(activityUndoAction);

      return new ActivityLayoutWrapperV2Binding((FrameLayout) rootView, activityContainerMain,
          binding_activityUndoAction);
    }
    // The message names whichever of activity_container_main or activity_undo_action was tried
    // last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
