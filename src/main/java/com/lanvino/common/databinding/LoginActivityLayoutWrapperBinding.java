/*
 * Binds the login_activity_layout_wrapper layout: a FrameLayout root with an inner container
 * FrameLayout and an included undo-action view. bind finds the container first, then the
 * undo-action view, and wraps the latter in UndoActionBinding so callers reach its children
 * through activityUndoAction. A missing view stops the lookups and is reported by resource name.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class LoginActivityLayoutWrapperBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A FrameLayout inside the tree, found by R.id.activity_container_main. It is a different view
   * from the one getRoot returns.
   */
  @NonNull
  public final FrameLayout activityContainerMain;

  @NonNull
  public final UndoActionBinding activityUndoAction;

  private LoginActivityLayoutWrapperBinding(@NonNull FrameLayout rootView,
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
  public static LoginActivityLayoutWrapperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityLayoutWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView means root is the layout's own FrameLayout,
    // which is the type bind casts to.
    View root = inflater.inflate(R.layout.login_activity_layout_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityLayoutWrapperBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activity_container_main;
      FrameLayout activityContainerMain = rootView.findViewById(id);
      if (activityContainerMain == null) {
        break missingId;
      }

      id = R.id.activity_undo_action;
      View activityUndoAction = rootView.findViewById(id);
      if (activityUndoAction == null) {
        break missingId;
      }
      // Runs only after both lookups succeed. Errors raised inside UndoActionBinding.bind
      // propagate as they are.
      UndoActionBinding binding_activityUndoAction = UndoActionBinding.bind(activityUndoAction);

      return new LoginActivityLayoutWrapperBinding((FrameLayout) rootView, activityContainerMain,
          binding_activityUndoAction);
    }
    // id still holds the ID whose lookup returned null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
