/*
 * Binds the contact tab screen: an add button, an empty-state text, a progress bar, a fast-scroll
 * list and an included permission-request layout. bind finds each child under the root in order.
 * The included layout is found as a plain View and then handed to
 * RequestPermissionLayoutBinding.bind, so callers reach its contents through a nested binding. Any
 * missing child stops binding with a NullPointerException naming its resource id.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.lanvino.common.databinding.RequestPermissionLayoutBinding;
import com.lanvino.voip.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ContactTabScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton contactTabScreenAddButton;

  @NonNull
  public final TextView contactTabScreenNoData;

  @NonNull
  public final ProgressBar contactTabScreenProgress;

  @NonNull
  public final FastScrollerRecyclerView contactTabScreenRecycler;

  /**
   * Holds a child binding rather than a view; its root is the view found under the include's id in
   * this layout.
   */
  @NonNull
  public final RequestPermissionLayoutBinding contactTabScreenRequestPermissionLayout;

  private ContactTabScreenLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton contactTabScreenAddButton,
      @NonNull TextView contactTabScreenNoData, @NonNull ProgressBar contactTabScreenProgress,
      @NonNull FastScrollerRecyclerView contactTabScreenRecycler,
      @NonNull RequestPermissionLayoutBinding contactTabScreenRequestPermissionLayout) {
    this.rootView = rootView;
    this.contactTabScreenAddButton = contactTabScreenAddButton;
    this.contactTabScreenNoData = contactTabScreenNoData;
    this.contactTabScreenProgress = contactTabScreenProgress;
    this.contactTabScreenRecycler = contactTabScreenRecycler;
    this.contactTabScreenRequestPermissionLayout = contactTabScreenRequestPermissionLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Attaching is a separate step and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.contact_tab_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactTabScreenLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups stop at the first null. For example, if the recycler is absent, id is left at
    // contact_tab_screen_recycler and the permission layout is never searched for.
    missingId: {
      id = R.id.contact_tab_screen_add_button;
      FloatingActionButton contactTabScreenAddButton = rootView.findViewById(id);
      if (contactTabScreenAddButton == null) {
        break missingId;
      }

      id = R.id.contact_tab_screen_no_data;
      TextView contactTabScreenNoData = rootView.findViewById(id);
      if (contactTabScreenNoData == null) {
        break missingId;
      }

      id = R.id.contact_tab_screen_progress;
      ProgressBar contactTabScreenProgress = rootView.findViewById(id);
      if (contactTabScreenProgress == null) {
        break missingId;
      }

      id = R.id.contact_tab_screen_recycler;
      FastScrollerRecyclerView contactTabScreenRecycler = rootView.findViewById(id);
      if (contactTabScreenRecycler == null) {
        break missingId;
      }

      id = R.id.contact_tab_screen_request_permission_layout;
      // Typed as View because only the include's root is needed here; the nested binding works
      // inside that view.
      View contactTabScreenRequestPermissionLayout = rootView.findViewById(id);
      if (contactTabScreenRequestPermissionLayout == null) {
        break missingId;
      }
      // This runs only after the null check, so the nested bind always receives a non-null view.
      // Anything it throws propagates directly rather than through the missing-id path below.
      RequestPermissionLayoutBinding binding_contactTabScreenRequestPermissionLayout = RequestPermissionLayoutBinding.bind(contactTabScreenRequestPermissionLayout);

      // The cast requires the inflated root to be a ConstraintLayout, matching getRoot's return
      // type.
      return new ContactTabScreenLayoutBinding((ConstraintLayout) rootView,
          contactTabScreenAddButton, contactTabScreenNoData, contactTabScreenProgress,
          contactTabScreenRecycler, binding_contactTabScreenRequestPermissionLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
