/*
 * Gives typed access to the views of the friend_tab_screen_layout layout. These are the
 * fast-scrolling friend list with its empty-state text and add button, and a friend-request
 * section with its own list, title and accept-all and decline-all buttons. inflate builds the
 * RelativeLayout tree, and bind resolves all ten IDs in a fixed order, throwing on the first one
 * absent. The result is immutable; nothing in the class handles events or fills the lists.
 */
package com.lanvino.voip.databinding;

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

import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.lanvino.voip.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FriendTabScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton friendListAddButton;

  /**
   * Separate from rootView: a nested RelativeLayout found by ID, not the root itself.
   */
  @NonNull
  public final RelativeLayout friendListScreenContent;

  @NonNull
  public final TextView friendListScreenNoData;

  @NonNull
  public final TextView friendRequestContainerTitle;

  /**
   * A plain RecyclerView, unlike the friend list below, which is a FastScrollerRecyclerView; a
   * layout that swaps their types throws ClassCastException when findViewById's result is
   * assigned.
   */
  @NonNull
  public final RecyclerView friendRequestRecycler;

  @NonNull
  public final RelativeLayout friendRequestRootContainer;

  /**
   * Both bulk-action buttons and their LinearLayout container are required; removing either button
   * from the layout makes bind throw.
   */
  @NonNull
  public final Button friendRequestsButtonAcceptAll;

  @NonNull
  public final LinearLayout friendRequestsButtonContainer;

  @NonNull
  public final Button friendRequestsButtonDeclineAll;

  @NonNull
  public final FastScrollerRecyclerView friendTabScreenLayoutRecycler;

  /**
   * Private; bind is the only caller and passes views that have already been checked for null.
   */
  private FriendTabScreenLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton friendListAddButton,
      @NonNull RelativeLayout friendListScreenContent, @NonNull TextView friendListScreenNoData,
      @NonNull TextView friendRequestContainerTitle, @NonNull RecyclerView friendRequestRecycler,
      @NonNull RelativeLayout friendRequestRootContainer,
      @NonNull Button friendRequestsButtonAcceptAll,
      @NonNull LinearLayout friendRequestsButtonContainer,
      @NonNull Button friendRequestsButtonDeclineAll,
      @NonNull FastScrollerRecyclerView friendTabScreenLayoutRecycler) {
    this.rootView = rootView;
    this.friendListAddButton = friendListAddButton;
    this.friendListScreenContent = friendListScreenContent;
    this.friendListScreenNoData = friendListScreenNoData;
    this.friendRequestContainerTitle = friendRequestContainerTitle;
    this.friendRequestRecycler = friendRequestRecycler;
    this.friendRequestRootContainer = friendRequestRootContainer;
    this.friendRequestsButtonAcceptAll = friendRequestsButtonAcceptAll;
    this.friendRequestsButtonContainer = friendRequestsButtonContainer;
    this.friendRequestsButtonDeclineAll = friendRequestsButtonDeclineAll;
    this.friendTabScreenLayoutRecycler = friendTabScreenLayoutRecycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params and is added to by hand afterwards, so it must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.friend_tab_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendTabScreenLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups run in alphabetical order of resource ID; only the return at the end of this
    // block leaves it without an exception.
    missingId: {
      id = R.id.friend_list_add_button;
      FloatingActionButton friendListAddButton = rootView.findViewById(id);
      if (friendListAddButton == null) {
        break missingId;
      }

      id = R.id.friend_list_screen_content;
      RelativeLayout friendListScreenContent = rootView.findViewById(id);
      if (friendListScreenContent == null) {
        break missingId;
      }

      id = R.id.friend_list_screen_no_data;
      TextView friendListScreenNoData = rootView.findViewById(id);
      if (friendListScreenNoData == null) {
        break missingId;
      }

      id = R.id.friend_request_container_title;
      TextView friendRequestContainerTitle = rootView.findViewById(id);
      if (friendRequestContainerTitle == null) {
        break missingId;
      }

      id = R.id.friend_request_recycler;
      RecyclerView friendRequestRecycler = rootView.findViewById(id);
      if (friendRequestRecycler == null) {
        break missingId;
      }

      id = R.id.friend_request_root_container;
      RelativeLayout friendRequestRootContainer = rootView.findViewById(id);
      if (friendRequestRootContainer == null) {
        break missingId;
      }

      id = R.id.friend_requests_button_accept_all;
      Button friendRequestsButtonAcceptAll = rootView.findViewById(id);
      if (friendRequestsButtonAcceptAll == null) {
        break missingId;
      }

      id = R.id.friend_requests_button_container;
      LinearLayout friendRequestsButtonContainer = rootView.findViewById(id);
      if (friendRequestsButtonContainer == null) {
        break missingId;
      }

      id = R.id.friend_requests_button_decline_all;
      Button friendRequestsButtonDeclineAll = rootView.findViewById(id);
      if (friendRequestsButtonDeclineAll == null) {
        break missingId;
      }

      id = R.id.friend_tab_screen_layout_recycler;
      FastScrollerRecyclerView friendTabScreenLayoutRecycler = rootView.findViewById(id);
      if (friendTabScreenLayoutRecycler == null) {
        break missingId;
      }

      return new FriendTabScreenLayoutBinding((RelativeLayout) rootView, friendListAddButton,
          friendListScreenContent, friendListScreenNoData, friendRequestContainerTitle,
          friendRequestRecycler, friendRequestRootContainer, friendRequestsButtonAcceptAll,
          friendRequestsButtonContainer, friendRequestsButtonDeclineAll,
          friendTabScreenLayoutRecycler);
    }
    // id holds the ID that failed. If only friend_requests_button_decline_all is missing, the
    // message names it, because every earlier lookup succeeded and id was reassigned before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
