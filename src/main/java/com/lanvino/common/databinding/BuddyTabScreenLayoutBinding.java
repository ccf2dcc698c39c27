/*
 * Holds typed references to the root and nine descendant views of the buddy_tab_screen_layout
 * resource, so callers use fields instead of repeated lookups. Instances come only from bind,
 * called either on an already inflated view or through the inflate overloads, which inflate the
 * layout, optionally attach it and then pass the root to bind. bind searches the ids one by one
 * and throws on the first it cannot find, so a returned binding has every field set.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class BuddyTabScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton buddyListAddButton;

  @NonNull
  public final LinearLayout buddyListScreenContent;

  @NonNull
  public final TextView buddyRequestContainerTitle;

  @NonNull
  public final RecyclerView buddyRequestRecycler;

  @NonNull
  public final RelativeLayout buddyRequestRootContainer;

  @NonNull
  public final Button buddyRequestsButtonAcceptAll;

  @NonNull
  public final LinearLayout buddyRequestsButtonContainer;

  @NonNull
  public final Button buddyRequestsButtonDeclineAll;

  /**
   * Must be the FastScrollerRecyclerView type, not a plain RecyclerView, because bind casts the
   * lookup result to it.
   */
  @NonNull
  public final FastScrollerRecyclerView buddyTabScreenLayoutRecycler;

  /**
   * Private so that only bind can create an instance, after it has checked each view; the
   * constructor itself stores its arguments without checking them.
   */
  private BuddyTabScreenLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton buddyListAddButton,
      @NonNull LinearLayout buddyListScreenContent, @NonNull TextView buddyRequestContainerTitle,
      @NonNull RecyclerView buddyRequestRecycler,
      @NonNull RelativeLayout buddyRequestRootContainer,
      @NonNull Button buddyRequestsButtonAcceptAll,
      @NonNull LinearLayout buddyRequestsButtonContainer,
      @NonNull Button buddyRequestsButtonDeclineAll,
      @NonNull FastScrollerRecyclerView buddyTabScreenLayoutRecycler) {
    this.rootView = rootView;
    this.buddyListAddButton = buddyListAddButton;
    this.buddyListScreenContent = buddyListScreenContent;
    this.buddyRequestContainerTitle = buddyRequestContainerTitle;
    this.buddyRequestRecycler = buddyRequestRecycler;
    this.buddyRequestRootContainer = buddyRequestRootContainer;
    this.buddyRequestsButtonAcceptAll = buddyRequestsButtonAcceptAll;
    this.buddyRequestsButtonContainer = buddyRequestsButtonContainer;
    this.buddyRequestsButtonDeclineAll = buddyRequestsButtonDeclineAll;
    this.buddyTabScreenLayoutRecycler = buddyTabScreenLayoutRecycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller adds it later.
   */
  @NonNull
  public static BuddyTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuddyTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets LayoutInflater build layout params for the root
    // from the parent's type, while the attach itself is left to the explicit addView below. If
    // attachToParent is true, parent must not be null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.buddy_tab_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws while the root is already added to
    // parent.
    return bind(root);
  }

  /**
   * Looks up the required views under rootView in a fixed order and stops at the first missing
   * one; views later in the order are then never searched. rootView must be a RelativeLayout, or
   * the cast at construction throws ClassCastException.
   */
  @NonNull
  public static BuddyTabScreenLayoutBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in 'id' for the error message below.
    int id;
    missingId: {
      // findViewById also checks rootView itself before its descendants, and each result is cast
      // to the field type, so a view with the right id but another class throws ClassCastException
      // instead of reaching the null check.
      id = R.id.buddy_list_add_button;
      FloatingActionButton buddyListAddButton = (FloatingActionButton) rootView.findViewById(id);
      if (buddyListAddButton == null) {
        break missingId;
      }

      id = R.id.buddy_list_screen_content;
      LinearLayout buddyListScreenContent = (LinearLayout) rootView.findViewById(id);
      if (buddyListScreenContent == null) {
        break missingId;
      }

      id = R.id.buddy_request_container_title;
      TextView buddyRequestContainerTitle = (TextView) rootView.findViewById(id);
      if (buddyRequestContainerTitle == null) {
        break missingId;
      }

      // Example: if buddy_request_recycler is absent, the first three lookups succeed, id is left
      // at R.id.buddy_request_recycler when the break fires, and the last five ids are never
      // searched.
      id = R.id.buddy_request_recycler;
      RecyclerView buddyRequestRecycler = (RecyclerView) rootView.findViewById(id);
      if (buddyRequestRecycler == null) {
        break missingId;
      }

      id = R.id.buddy_request_root_container;
      RelativeLayout buddyRequestRootContainer = (RelativeLayout) rootView.findViewById(id);
      if (buddyRequestRootContainer == null) {
        break missingId;
      }

      id = R.id.buddy_requests_button_accept_all;
      Button buddyRequestsButtonAcceptAll = (Button) rootView.findViewById(id);
      if (buddyRequestsButtonAcceptAll == null) {
        break missingId;
      }

      id = R.id.buddy_requests_button_container;
      LinearLayout buddyRequestsButtonContainer = (LinearLayout) rootView.findViewById(id);
      if (buddyRequestsButtonContainer == null) {
        break missingId;
      }

      id = R.id.buddy_requests_button_decline_all;
      Button buddyRequestsButtonDeclineAll = (Button) rootView.findViewById(id);
      if (buddyRequestsButtonDeclineAll == null) {
        break missingId;
      }

      id = R.id.buddy_tab_screen_layout_recycler;
      FastScrollerRecyclerView buddyTabScreenLayoutRecycler = (FastScrollerRecyclerView) rootView.findViewById(id);
      if (buddyTabScreenLayoutRecycler == null) {
        break missingId;
      }

      return new BuddyTabScreenLayoutBinding((RelativeLayout) rootView, buddyListAddButton,
          buddyListScreenContent, buddyRequestContainerTitle, buddyRequestRecycler,
          buddyRequestRootContainer, buddyRequestsButtonAcceptAll, buddyRequestsButtonContainer,
          buddyRequestsButtonDeclineAll, buddyTabScreenLayoutRecycler);
    }
    // getResourceName turns the numeric id into its full name in package:type/entry form, so the
    // message names the missing view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
