/*
 * Connects the tablet coordinator screen layout to typed fields: a LinearLayout root holding a
 * master FrameLayout, a details FrameLayout, a separator view and two included sub-layouts. The
 * included toolbar and tabs are wrapped in their own binding classes. inflate loads the layout
 * without attaching it, adds it to the parent only on request, and then hands the root to bind.
 * bind looks up each required ID in a fixed order and throws on the first one that is missing. The
 * nested views go through TabletCoordinatorToolbarBinding.bind and
 * TabletCoordinatorTabsBinding.bind, so their required children are checked as well.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class TabletCoordinatorScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout mainMasterContainer;

  @NonNull
  public final FrameLayout mainTabletDetailsContainer;

  /**
   * Holds a nested binding rather than a plain view; its root is the Toolbar found under
   * screen_toolbar_left.
   */
  @NonNull
  public final TabletCoordinatorToolbarBinding screenToolbarLeft;

  @NonNull
  public final View tabletCoordinatorSeparator;

  /**
   * Nested binding whose root is the view found under the tabs ID.
   */
  @NonNull
  public final TabletCoordinatorTabsBinding tabs;

  /**
   * Private, so instances come only from bind, after every field has passed its null check.
   */
  private TabletCoordinatorScreenBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout mainMasterContainer, @NonNull FrameLayout mainTabletDetailsContainer,
      @NonNull TabletCoordinatorToolbarBinding screenToolbarLeft,
      @NonNull View tabletCoordinatorSeparator, @NonNull TabletCoordinatorTabsBinding tabs) {
    this.rootView = rootView;
    this.mainMasterContainer = mainMasterContainer;
    this.mainTabletDetailsContainer = mainTabletDetailsContainer;
    this.screenToolbarLeft = screenToolbarLeft;
    this.tabletCoordinatorSeparator = tabletCoordinatorSeparator;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletCoordinatorScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabletCoordinatorScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root rather than the parent; the parent,
    // if any, only supplies layout params here.
    View root = inflater.inflate(R.layout.tablet_coordinator_screen, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabletCoordinatorScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed.
    int id;
    missingId: {
      id = R.id.main_master_container;
      FrameLayout mainMasterContainer = rootView.findViewById(id);
      if (mainMasterContainer == null) {
        break missingId;
      }

      id = R.id.main_tablet_details_container;
      FrameLayout mainTabletDetailsContainer = rootView.findViewById(id);
      if (mainTabletDetailsContainer == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      View screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }
      // Binding the include here also checks the toolbar's own four children; a missing child
      // throws from that bind, before the separator and tabs are looked up.
      TabletCoordinatorToolbarBinding binding_screenToolbarLeft = TabletCoordinatorToolbarBinding.bind(screenToolbarLeft);

      id = R.id.tablet_coordinator_separator;
      View tabletCoordinatorSeparator = rootView.findViewById(id);
      if (tabletCoordinatorSeparator == null) {
        break missingId;
      }

      id = R.id.tabs;
      View tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }
      TabletCoordinatorTabsBinding binding_tabs = TabletCoordinatorTabsBinding.bind(tabs);

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new TabletCoordinatorScreenBinding((LinearLayout) rootView, mainMasterContainer,
          mainTabletDetailsContainer, binding_screenToolbarLeft, tabletCoordinatorSeparator,
          binding_tabs);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
