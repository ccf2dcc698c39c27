/*
 * Binds the conversation list screen: a swipe-to-refresh list with an info text, tabs, a search
 * view, a toolbar container, three floating action buttons, two labels and an overlay image. Both
 * inflate overloads end in bind. bind resolves twelve children by id in a fixed order and builds
 * the binding only when every one is present; otherwise it throws a NullPointerException naming
 * the first absent id. The binding exposes the views as final public fields and holds no other
 * state.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.uireusable.CustomSearchView;
import com.lanvino.voip.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class ConversationListScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView conversationListFabOverlay;

  @NonNull
  public final TextView conversationListScreenListInfo;

  /**
   * The list and the swipe-refresh layout are found separately, each by its own id under the root,
   * so binding does not depend on how they are nested.
   */
  @NonNull
  public final RecyclerView conversationListScreenRecyclerView;

  @NonNull
  public final SwipeRefreshLayout conversationListScreenSwipeRefresh;

  @NonNull
  public final TabLayout conversationListScreenTabs;

  @NonNull
  public final CustomSearchView conversationListSearchView;

  @NonNull
  public final FrameLayout conversationListToolbarContainer;

  @NonNull
  public final TextView createRoomLabel;

  @NonNull
  public final FloatingActionButton fabCreateRoom;

  @NonNull
  public final FloatingActionButton fabJoinRoom;

  @NonNull
  public final FloatingActionButton fabPlus;

  @NonNull
  public final TextView joinRoomLabel;

  private ConversationListScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView conversationListFabOverlay,
      @NonNull TextView conversationListScreenListInfo,
      @NonNull RecyclerView conversationListScreenRecyclerView,
      @NonNull SwipeRefreshLayout conversationListScreenSwipeRefresh,
      @NonNull TabLayout conversationListScreenTabs,
      @NonNull CustomSearchView conversationListSearchView,
      @NonNull FrameLayout conversationListToolbarContainer, @NonNull TextView createRoomLabel,
      @NonNull FloatingActionButton fabCreateRoom, @NonNull FloatingActionButton fabJoinRoom,
      @NonNull FloatingActionButton fabPlus, @NonNull TextView joinRoomLabel) {
    this.rootView = rootView;
    this.conversationListFabOverlay = conversationListFabOverlay;
    this.conversationListScreenListInfo = conversationListScreenListInfo;
    this.conversationListScreenRecyclerView = conversationListScreenRecyclerView;
    this.conversationListScreenSwipeRefresh = conversationListScreenSwipeRefresh;
    this.conversationListScreenTabs = conversationListScreenTabs;
    this.conversationListSearchView = conversationListSearchView;
    this.conversationListToolbarContainer = conversationListToolbarContainer;
    this.createRoomLabel = createRoomLabel;
    this.fabCreateRoom = fabCreateRoom;
    this.fabJoinRoom = fabJoinRoom;
    this.fabPlus = fabPlus;
    this.joinRoomLabel = joinRoomLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no layout params
    // taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view. The parent still supplies layout
    // params, and the view is added only when attachToParent is true, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.conversation_list_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationListScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // For example, if fab_plus is missing, the lookups from the overlay through fab_join_room
    // succeed. The break at fab_plus leaves id equal to R.id.fab_plus, so the message names it,
    // and join_room_label is never looked up.
    missingId: {
      id = R.id.conversation_list_fab_overlay;
      ImageView conversationListFabOverlay = rootView.findViewById(id);
      if (conversationListFabOverlay == null) {
        break missingId;
      }

      id = R.id.conversation_list_screen_list_info;
      TextView conversationListScreenListInfo = rootView.findViewById(id);
      if (conversationListScreenListInfo == null) {
        break missingId;
      }

      id = R.id.conversation_list_screen_recycler_view;
      RecyclerView conversationListScreenRecyclerView = rootView.findViewById(id);
      if (conversationListScreenRecyclerView == null) {
        break missingId;
      }

      id = R.id.conversation_list_screen_swipe_refresh;
      SwipeRefreshLayout conversationListScreenSwipeRefresh = rootView.findViewById(id);
      if (conversationListScreenSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.conversation_list_screen_tabs;
      TabLayout conversationListScreenTabs = rootView.findViewById(id);
      if (conversationListScreenTabs == null) {
        break missingId;
      }

      id = R.id.conversation_list_search_view;
      CustomSearchView conversationListSearchView = rootView.findViewById(id);
      if (conversationListSearchView == null) {
        break missingId;
      }

      id = R.id.conversation_list_toolbar_container;
      FrameLayout conversationListToolbarContainer = rootView.findViewById(id);
      if (conversationListToolbarContainer == null) {
        break missingId;
      }

      // findViewById's generic result is cast at this assignment, so a view of a non-TextView
      // class under this id throws ClassCastException rather than reaching the missing-view path.
      id = R.id.create_room_label;
      TextView createRoomLabel = rootView.findViewById(id);
      if (createRoomLabel == null) {
        break missingId;
      }

      id = R.id.fab_create_room;
      FloatingActionButton fabCreateRoom = rootView.findViewById(id);
      if (fabCreateRoom == null) {
        break missingId;
      }

      id = R.id.fab_join_room;
      FloatingActionButton fabJoinRoom = rootView.findViewById(id);
      if (fabJoinRoom == null) {
        break missingId;
      }

      // fab_plus is looked up like the two room buttons, with its own id, and nothing here links
      // the buttons to each other or to the overlay.
      id = R.id.fab_plus;
      FloatingActionButton fabPlus = rootView.findViewById(id);
      if (fabPlus == null) {
        break missingId;
      }

      id = R.id.join_room_label;
      TextView joinRoomLabel = rootView.findViewById(id);
      if (joinRoomLabel == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null. The cast requires the root to be a
      // ConstraintLayout.
      return new ConversationListScreenBinding((ConstraintLayout) rootView,
          conversationListFabOverlay, conversationListScreenListInfo,
          conversationListScreenRecyclerView, conversationListScreenSwipeRefresh,
          conversationListScreenTabs, conversationListSearchView, conversationListToolbarContainer,
          createRoomLabel, fabCreateRoom, fabJoinRoom, fabPlus, joinRoomLabel);
    }
    // getResourceName converts the id left by the failing lookup into a readable resource name for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
