/*
 * Binds the wizard_permission_logo_and_tittle sub-layout: a LinearLayout root holding the backdoor
 * TextView, the wizard logo ImageView and the title TextView. bind looks up each one by ID and
 * throws for the first that is missing. WizardPermissionLayoutBinding uses it for its included
 * logo_and_title block, passing in the view found under that ID.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class WizardPermissionLogoAndTittleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backdoor;

  @NonNull
  public final ImageView wizardLogo;

  @NonNull
  public final TextView wizardTitle;

  private WizardPermissionLogoAndTittleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView backdoor, @NonNull ImageView wizardLogo, @NonNull TextView wizardTitle) {
    this.rootView = rootView;
    this.backdoor = backdoor;
    this.wizardLogo = wizardLogo;
    this.wizardTitle = wizardTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPermissionLogoAndTittleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPermissionLogoAndTittleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the sub-layout's root rather than the parent, as the LinearLayout cast in bind
    // requires.
    View root = inflater.inflate(R.layout.wizard_permission_logo_and_tittle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPermissionLogoAndTittleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, so a layout missing both backdoor and wizard_title reports
      // backdoor.
      id = R.id.backdoor;
      TextView backdoor = rootView.findViewById(id);
      if (backdoor == null) {
        break missingId;
      }

      id = R.id.wizard_logo;
      ImageView wizardLogo = rootView.findViewById(id);
      if (wizardLogo == null) {
        break missingId;
      }

      id = R.id.wizard_title;
      TextView wizardTitle = rootView.findViewById(id);
      if (wizardTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException
      // rather than the missing-view error.
      return new WizardPermissionLogoAndTittleBinding((LinearLayout) rootView, backdoor, wizardLogo,
          wizardTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
