/*
 * Binds the wizard_permission_description_text layout, whose root is a ScrollView holding the
 * wizard description TextView. bind treats the passed-in root itself as the scroller, so only the
 * description is looked up by ID. WizardPermissionLayoutBinding uses this binding for its included
 * description block.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class WizardPermissionDescriptionTextBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * This is the same object as rootView: the layout's root is the scroller, so it is taken by cast
   * rather than found by ID.
   */
  @NonNull
  public final ScrollView wizardContentScroller;

  @NonNull
  public final TextView wizardDesc;

  private WizardPermissionDescriptionTextBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView wizardContentScroller, @NonNull TextView wizardDesc) {
    this.rootView = rootView;
    this.wizardContentScroller = wizardContentScroller;
    this.wizardDesc = wizardDesc;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPermissionDescriptionTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPermissionDescriptionTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.wizard_permission_description_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPermissionDescriptionTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // No lookup or null check is needed here, because the scroller is the view passed in. A root
      // that is not a ScrollView fails with ClassCastException.
      ScrollView wizardContentScroller = (ScrollView) rootView;

      id = R.id.wizard_desc;
      TextView wizardDesc = rootView.findViewById(id);
      if (wizardDesc == null) {
        break missingId;
      }

      return new WizardPermissionDescriptionTextBinding((ScrollView) rootView,
          wizardContentScroller, wizardDesc);
    }
    // Only wizard_desc can end up here, since it is the single ID that is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
