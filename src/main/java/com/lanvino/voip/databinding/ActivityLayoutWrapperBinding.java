/*
 * Binds a FrameLayout root holding a main container and an included undo-action view, exposing the
 * latter as its own UndoActionBinding rather than a raw view. bind first finds both ids, then
 * hands the undo view to UndoActionBinding.bind, so the outer binding is built only after the
 * nested one exists.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.UndoActionBinding;
import com.lanvino.voip.R;

public final class ActivityLayoutWrapperBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityContainerMain;

  /**
   * A nested binding object, not a view; the undo action's children are reached through it.
   */
  @NonNull
  public final UndoActionBinding activityUndoAction;

  private ActivityLayoutWrapperBinding(@NonNull FrameLayout rootView,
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
  public static ActivityLayoutWrapperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLayoutWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_layout_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLayoutWrapperBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.activity_container_main;
      FrameLayout activityContainerMain = rootView.findViewById(id);
      if (activityContainerMain == null) {
        break missingId;
      }

      id = R.id.activity_undo_action;
      // Checked for null before the nested bind so an absent include is reported with this outer
      // id.
      View activityUndoAction = rootView.findViewById(id);
      if (activityUndoAction == null) {
        break missingId;
      }
      // Any failure inside UndoActionBinding.bind propagates from there and is not handled by the
      // missingId block.
      UndoActionBinding binding_activityUndoAction = UndoActionBinding.bind(activityUndoAction);

      return new ActivityLayoutWrapperBinding((FrameLayout) rootView, activityContainerMain,
          binding_activityUndoAction);
    }
    // Only the two outer ids can reach this point: activity_container_main, or
    // activity_undo_action when the container was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
