/*
 * Binds the contact root screen: a LinearLayout holding a pager, tabs, a search view inside its
 * toolbar layout, and a left toolbar with a spinner. Both inflate overloads delegate to bind. bind
 * resolves seven children in a fixed order and either builds the binding from all of them or
 * throws for the first one missing. The fields are final and are set once, in the private
 * constructor.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.AxisViewPager;
import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.common.uireusable.CustomSearchView;
import com.lanvino.voip.R;
import com.google.android.material.tabs.TabLayout;

public final class ContactRootScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AxisViewPager contactRootViewPager;

  @NonNull
  public final RelativeLayout contactsRootScreenContent;

  @NonNull
  public final RelativeLayout contactsRootScreenSearchToolbarLayout;

  @NonNull
  public final CustomSearchView contactsRootScreenSearchView;

  @NonNull
  public final TabLayout contactsRootScreenTabs;

  @NonNull
  public final Toolbar screenToolbarLeft;

  @NonNull
  public final AppCompatSpinner screenToolbarLeftSpinner;

  private ContactRootScreenBinding(@NonNull LinearLayout rootView,
      @NonNull AxisViewPager contactRootViewPager,
      @NonNull RelativeLayout contactsRootScreenContent,
      @NonNull RelativeLayout contactsRootScreenSearchToolbarLayout,
      @NonNull CustomSearchView contactsRootScreenSearchView,
      @NonNull TabLayout contactsRootScreenTabs, @NonNull Toolbar screenToolbarLeft,
      @NonNull AppCompatSpinner screenToolbarLeftSpinner) {
    this.rootView = rootView;
    this.contactRootViewPager = contactRootViewPager;
    this.contactsRootScreenContent = contactsRootScreenContent;
    this.contactsRootScreenSearchToolbarLayout = contactsRootScreenSearchToolbarLayout;
    this.contactsRootScreenSearchView = contactsRootScreenSearchView;
    this.contactsRootScreenTabs = contactsRootScreenTabs;
    this.screenToolbarLeft = screenToolbarLeft;
    this.screenToolbarLeftSpinner = screenToolbarLeftSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactRootScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form passes a null parent and false, so no parent supplies layout params
    // and the root stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactRootScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself; the parent here only supplies layout params.
    // Attaching happens in the next step, and only on request, which then requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.contact_root_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactRootScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The seven lookups run in declaration order and stop at the first null. When several views
    // are absent, only the earliest one, starting with the pager, is named in the exception.
    missingId: {
      id = R.id.contact_root_view_pager;
      AxisViewPager contactRootViewPager = rootView.findViewById(id);
      if (contactRootViewPager == null) {
        break missingId;
      }

      id = R.id.contacts_root_screen_content;
      RelativeLayout contactsRootScreenContent = rootView.findViewById(id);
      if (contactsRootScreenContent == null) {
        break missingId;
      }

      id = R.id.contacts_root_screen_search_toolbar_layout;
      RelativeLayout contactsRootScreenSearchToolbarLayout = rootView.findViewById(id);
      if (contactsRootScreenSearchToolbarLayout == null) {
        break missingId;
      }

      id = R.id.contacts_root_screen_search_view;
      CustomSearchView contactsRootScreenSearchView = rootView.findViewById(id);
      if (contactsRootScreenSearchView == null) {
        break missingId;
      }

      id = R.id.contacts_root_screen_tabs;
      TabLayout contactsRootScreenTabs = rootView.findViewById(id);
      if (contactsRootScreenTabs == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      // Toolbar is the class imported from the common views package. findViewById's generic result
      // is cast at this assignment, so a view of another Toolbar class under this id throws
      // ClassCastException.
      Toolbar screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left_spinner;
      AppCompatSpinner screenToolbarLeftSpinner = rootView.findViewById(id);
      if (screenToolbarLeftSpinner == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayout, matching the type that getRoot
      // returns.
      return new ContactRootScreenBinding((LinearLayout) rootView, contactRootViewPager,
          contactsRootScreenContent, contactsRootScreenSearchToolbarLayout,
          contactsRootScreenSearchView, contactsRootScreenTabs, screenToolbarLeft,
          screenToolbarLeftSpinner);
    }
    // Reached only through a break. getResourceName turns the numeric id still held in id into its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
