/*
 * Connects the tablet coordinator tabs layout, whose root view is itself a TabsLayout. bind makes
 * no child lookups: it only null-checks and casts the root and stores it under two names.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.tabs.TabsLayout;
import com.lanvino.voip.R;

public final class TabletCoordinatorTabsBinding implements ViewBinding {
  @NonNull
  private final TabsLayout rootView;

  /**
   * The same object as rootView, exposed under a second name; no findViewById is involved.
   */
  @NonNull
  public final TabsLayout mainNavigationTabs;

  private TabletCoordinatorTabsBinding(@NonNull TabsLayout rootView,
      @NonNull TabsLayout mainNavigationTabs) {
    this.rootView = rootView;
    this.mainNavigationTabs = mainNavigationTabs;
  }

  @Override
  @NonNull
  public TabsLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletCoordinatorTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabletCoordinatorTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflate keeps the TabsLayout as the returned view, which bind then
    // casts.
    View root = inflater.inflate(R.layout.tablet_coordinator_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabletCoordinatorTabsBinding bind(@NonNull View rootView) {
    // The check is needed because a cast of null succeeds; without it, bind would build a binding
    // whose fields are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    TabsLayout mainNavigationTabs = (TabsLayout) rootView;

    return new TabletCoordinatorTabsBinding((TabsLayout) rootView, mainNavigationTabs);
  }
}
