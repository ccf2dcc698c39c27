/*
 * Binds the two buttons of the wizard permission bottom bar layout to typed fields, looking each
 * up by id once so callers skip repeated findViewById calls. Callers either inflate the layout
 * through inflate, which ends in bind, or call bind on a view already inflated from that layout.
 * Both routes fail at once if either button is missing from the view tree.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

/**
 * Typed references to the views of wizard_permission_bottom_bar: the two wizard buttons at the foot of a permission screen.
 */
public final class WizardPermissionBottomBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button wizardButtonLeft;

  @NonNull
  public final Button wizardButtonRight;

  private WizardPermissionBottomBarBinding(@NonNull RelativeLayout rootView,
      @NonNull Button wizardButtonLeft, @NonNull Button wizardButtonRight) {
    this.rootView = rootView;
    this.wizardButtonLeft = wizardButtonLeft;
    this.wizardButtonRight = wizardButtonRight;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPermissionBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the layout's own root layout parameters are not applied until a caller adds
    // the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPermissionBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach false still gives the root the parent's layout
    // parameters; the view is added by hand below only when asked.
    View root = inflater.inflate(R.layout.wizard_permission_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPermissionBottomBarBinding bind(@NonNull View rootView) {
    // The first view that is not found ends the lookups and is named in the exception.
    int id;
    // The labelled block lets each failed lookup jump to the shared error path, with id still
    // holding the lookup that failed.
    missingId: {
      id = R.id.wizard_button_left;
      Button wizardButtonLeft = rootView.findViewById(id);
      if (wizardButtonLeft == null) {
        break missingId;
      }

      id = R.id.wizard_button_right;
      Button wizardButtonRight = rootView.findViewById(id);
      if (wizardButtonRight == null) {
        break missingId;
      }

      // The cast expects the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new WizardPermissionBottomBarBinding((RelativeLayout) rootView, wizardButtonLeft,
          wizardButtonRight);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
