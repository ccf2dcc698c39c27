/*
 * Binds the wizard_activity_containter layout: a FrameLayout root holding a main FrameLayout
 * container and an included undo-action view. bind finds the container, then finds the undo view
 * and wraps it in its own UndoActionBinding. Only then does it build the instance through the
 * private constructor. inflate builds the tree from the layout resource and defers to bind.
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

public final class WizardActivityContainterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityContainerMain;

  /**
   * A nested binding for the included undo view; its own children are reached through it, not
   * through this class.
   */
  @NonNull
  public final UndoActionBinding activityUndoAction;

  private WizardActivityContainterBinding(@NonNull FrameLayout rootView,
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
  public static WizardActivityContainterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardActivityContainterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets this layout's root; attachToParent true requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.wizard_activity_containter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardActivityContainterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activity_container_main;
      FrameLayout activityContainerMain = rootView.findViewById(id);
      if (activityContainerMain == null) {
        break missingId;
      }

      id = R.id.activity_undo_action;
      // Kept as a plain View since it is only handed to UndoActionBinding.bind.
      View activityUndoAction = rootView.findViewById(id);
      if (activityUndoAction == null) {
        break missingId;
      }
      // Runs after both lookups have succeeded, so a missing container or undo view is reported
      // before the nested bind starts.
      UndoActionBinding binding_activityUndoAction = UndoActionBinding.bind(activityUndoAction);

      // Cast after the lookups; a root that is not a FrameLayout throws ClassCastException here.
      return new WizardActivityContainterBinding((FrameLayout) rootView, activityContainerMain,
          binding_activityUndoAction);
    }
    // Names the missing view by its resource name, e.g. one ending in activity_undo_action.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
