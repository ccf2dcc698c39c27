/*
 * Binds the wizard_coordinator_screen_container layout, whose FrameLayout root holds an
 * AxisViewPager. Unlike the other fields, wizardCordinatorRoot is the root itself, so it and
 * getRoot refer to the same object. bind requires only the pager by id and then calls the private
 * constructor; inflate builds the tree from the layout resource and defers to bind.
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
import com.lanvino.common.customelements.internal.views.AxisViewPager;

public final class WizardCoordinatorScreenContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same FrameLayout that getRoot returns, exposed as its own public field.
   */
  @NonNull
  public final FrameLayout wizardCordinatorRoot;

  @NonNull
  public final AxisViewPager wizardPagerContainer;

  private WizardCoordinatorScreenContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout wizardCordinatorRoot, @NonNull AxisViewPager wizardPagerContainer) {
    this.rootView = rootView;
    this.wizardCordinatorRoot = wizardCordinatorRoot;
    this.wizardPagerContainer = wizardPagerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardCoordinatorScreenContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardCoordinatorScreenContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind receives this layout's root; attachToParent true needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.wizard_coordinator_screen_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardCoordinatorScreenContainerBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a FrameLayout throws
    // ClassCastException before the pager is checked, unlike the other bindings, which cast last.
    FrameLayout wizardCordinatorRoot = (FrameLayout) rootView;

    int id;
    missingId: {
      // The pager is the only child looked up, so id can hold only this value if the block is left
      // early.
      id = R.id.wizard_pager_container;
      AxisViewPager wizardPagerContainer = rootView.findViewById(id);
      if (wizardPagerContainer == null) {
        break missingId;
      }

      // Passes the root twice, once as the root and once as wizardCordinatorRoot; both fields end
      // up holding the same view.
      return new WizardCoordinatorScreenContainerBinding((FrameLayout) rootView,
          wizardCordinatorRoot, wizardPagerContainer);
    }
    // The message names the missing pager by its resource name, ending in wizard_pager_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
