/*
 * Binds the phone_coordinator_screen_p layout, whose LinearLayout root holds an AxisViewPager and
 * a TabsLayout. inflate builds the tree, and bind checks both children by ID. bind returns an
 * instance or throws NullPointerException naming the first absent ID.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.AxisViewPager;
import com.lanvino.common.customelements.internal.views.tabs.TabsLayout;
import com.lanvino.voip.R;

public final class PhoneCoordinatorScreenPBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AxisViewPager mainDetailsContainer;

  @NonNull
  public final TabsLayout mainNavigationTabs;

  /**
   * Same object as the root; no lookup is made for it.
   */
  @NonNull
  public final LinearLayout phoneCoordinatorRoot;

  private PhoneCoordinatorScreenPBinding(@NonNull LinearLayout rootView,
      @NonNull AxisViewPager mainDetailsContainer, @NonNull TabsLayout mainNavigationTabs,
      @NonNull LinearLayout phoneCoordinatorRoot) {
    this.rootView = rootView;
    this.mainDetailsContainer = mainDetailsContainer;
    this.mainNavigationTabs = mainNavigationTabs;
    this.phoneCoordinatorRoot = phoneCoordinatorRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneCoordinatorScreenPBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneCoordinatorScreenPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attachment happens below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.phone_coordinator_screen_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneCoordinatorScreenPBinding bind(@NonNull View rootView) {
    int id;
    // Break target for a failed lookup; at that point id holds the ID that was not found.
    missingId: {
      id = R.id.main_details_container;
      AxisViewPager mainDetailsContainer = rootView.findViewById(id);
      if (mainDetailsContainer == null) {
        break missingId;
      }

      id = R.id.main_navigation_tabs;
      TabsLayout mainNavigationTabs = rootView.findViewById(id);
      if (mainNavigationTabs == null) {
        break missingId;
      }

      // Reuses the root, so a root that is not a LinearLayout fails here with ClassCastException,
      // after both children were found.
      LinearLayout phoneCoordinatorRoot = (LinearLayout) rootView;

      return new PhoneCoordinatorScreenPBinding((LinearLayout) rootView, mainDetailsContainer,
          mainNavigationTabs, phoneCoordinatorRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
