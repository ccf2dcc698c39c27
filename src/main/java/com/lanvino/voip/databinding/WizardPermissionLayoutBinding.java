/*
 * Binds the wizard_permission_layout screen, which combines plain views (a WebView, a
 * don't-ask-again CheckBox and a top RelativeLayout) with three nested bindings for included
 * sub-layouts. bind looks up each child by ID in order. For an included block it finds the
 * sub-layout's root and passes it to that sub-layout's own bind, so a nested binding can fail on
 * its own missing views before the later outer lookups run. The binding is created only after all
 * six IDs are found, under a LinearLayout root.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.WizardPermissionBottomBarBinding;
import com.lanvino.voip.R;

public final class WizardPermissionLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Wraps the included logo-and-title block; its views are reached through this nested binding,
   * not directly from this class.
   */
  @NonNull
  public final WizardPermissionLogoAndTittleBinding logoAndTitle;

  @NonNull
  public final WizardPermissionBottomBarBinding wizardButtonContainer;

  @NonNull
  public final WebView wizardContentWebview;

  @NonNull
  public final CheckBox wizardDontAskAgain;

  /**
   * Nested binding whose root is the description ScrollView; its scroller field refers to that
   * same view.
   */
  @NonNull
  public final WizardPermissionDescriptionTextBinding wizardPermissionDescription;

  @NonNull
  public final RelativeLayout wizardTopContainer;

  private WizardPermissionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull WizardPermissionLogoAndTittleBinding logoAndTitle,
      @NonNull WizardPermissionBottomBarBinding wizardButtonContainer,
      @NonNull WebView wizardContentWebview, @NonNull CheckBox wizardDontAskAgain,
      @NonNull WizardPermissionDescriptionTextBinding wizardPermissionDescription,
      @NonNull RelativeLayout wizardTopContainer) {
    this.rootView = rootView;
    this.logoAndTitle = logoAndTitle;
    this.wizardButtonContainer = wizardButtonContainer;
    this.wizardContentWebview = wizardContentWebview;
    this.wizardDontAskAgain = wizardDontAskAgain;
    this.wizardPermissionDescription = wizardPermissionDescription;
    this.wizardTopContainer = wizardTopContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the layout root itself, which bind casts to LinearLayout; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.wizard_permission_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPermissionLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.logo_and_title;
      View logoAndTitle = rootView.findViewById(id);
      if (logoAndTitle == null) {
        break missingId;
      }
      // The found view is the included layout's root, so it goes to the nested bind. That call
      // throws its own missing-view error if one of the block's children is absent.
      WizardPermissionLogoAndTittleBinding binding_logoAndTitle = WizardPermissionLogoAndTittleBinding.bind(logoAndTitle);

      id = R.id.wizard_button_container;
      View wizardButtonContainer = rootView.findViewById(id);
      if (wizardButtonContainer == null) {
        break missingId;
      }
      // WizardPermissionBottomBarBinding comes from the common module's databinding package, not
      // from this one.
      WizardPermissionBottomBarBinding binding_wizardButtonContainer = WizardPermissionBottomBarBinding.bind(wizardButtonContainer);

      id = R.id.wizard_content_webview;
      WebView wizardContentWebview = rootView.findViewById(id);
      if (wizardContentWebview == null) {
        break missingId;
      }

      id = R.id.wizard_dont_ask_again;
      CheckBox wizardDontAskAgain = rootView.findViewById(id);
      if (wizardDontAskAgain == null) {
        break missingId;
      }

      id = R.id.wizard_permission_description;
      View wizardPermissionDescription = rootView.findViewById(id);
      if (wizardPermissionDescription == null) {
        break missingId;
      }
      WizardPermissionDescriptionTextBinding binding_wizardPermissionDescription = WizardPermissionDescriptionTextBinding.bind(wizardPermissionDescription);

      id = R.id.wizard_top_container;
      RelativeLayout wizardTopContainer = rootView.findViewById(id);
      if (wizardTopContainer == null) {
        break missingId;
      }

      return new WizardPermissionLayoutBinding((LinearLayout) rootView, binding_logoAndTitle,
          binding_wizardButtonContainer, wizardContentWebview, wizardDontAskAgain,
          binding_wizardPermissionDescription, wizardTopContainer);
    }
    // id holds whichever of the six outer IDs failed first. Failures inside the nested bind calls
    // never reach here, because those calls throw on their own.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
