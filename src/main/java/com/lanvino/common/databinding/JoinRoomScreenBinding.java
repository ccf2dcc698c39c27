/*
 * Holds typed references to the views of the join_room_screen layout, so callers do not have to
 * look them up again. Both inflate overloads build the layout without attaching it, add it to the
 * parent only when asked, and pass the root to bind. bind looks up each required child by ID in a
 * fixed order and wraps the included toolbar view in a ToolbarLeftBinding. Every field is final
 * and set once by the private constructor, so a binding stays tied to the view tree it was built
 * from.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.uireusable.CustomSearchView;

public final class JoinRoomScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView joinRoomScreenInfo;

  @NonNull
  public final RecyclerView joinRoomScreenRecyclerView;

  @NonNull
  public final CustomSearchView joinRoomScreenSearchView;

  @NonNull
  public final SwipeRefreshLayout joinRoomScreenSwipeRefresh;

  @NonNull
  public final FrameLayout joinRoomToolbarContainer;

  /**
   * A nested binding for the included toolbar rather than a raw View. bind creates it from the
   * view found under R.id.toolbar_left.
   */
  @NonNull
  public final ToolbarLeftBinding toolbarLeft;

  private JoinRoomScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView joinRoomScreenInfo, @NonNull RecyclerView joinRoomScreenRecyclerView,
      @NonNull CustomSearchView joinRoomScreenSearchView,
      @NonNull SwipeRefreshLayout joinRoomScreenSwipeRefresh,
      @NonNull FrameLayout joinRoomToolbarContainer, @NonNull ToolbarLeftBinding toolbarLeft) {
    this.rootView = rootView;
    this.joinRoomScreenInfo = joinRoomScreenInfo;
    this.joinRoomScreenRecyclerView = joinRoomScreenRecyclerView;
    this.joinRoomScreenSearchView = joinRoomScreenSearchView;
    this.joinRoomScreenSwipeRefresh = joinRoomScreenSwipeRefresh;
    this.joinRoomToolbarContainer = joinRoomToolbarContainer;
    this.toolbarLeft = toolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoinRoomScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the inflater has no parent to take layout
    // params from and the root is never added anywhere. The caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoinRoomScreenBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added separately so that the returned view is the
    // layout's own root. Calling inflate with attachToRoot true would return the parent instead,
    // and bind would then cast the wrong view.
    View root = inflater.inflate(R.layout.join_room_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoinRoomScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching. A break therefore leaves id naming the first
    // missing view, and the views after it are not checked.
    missingId: {
      id = R.id.join_room_screen_info;
      TextView joinRoomScreenInfo = rootView.findViewById(id);
      if (joinRoomScreenInfo == null) {
        break missingId;
      }

      id = R.id.join_room_screen_recycler_view;
      RecyclerView joinRoomScreenRecyclerView = rootView.findViewById(id);
      if (joinRoomScreenRecyclerView == null) {
        break missingId;
      }

      id = R.id.join_room_screen_search_view;
      CustomSearchView joinRoomScreenSearchView = rootView.findViewById(id);
      if (joinRoomScreenSearchView == null) {
        break missingId;
      }

      id = R.id.join_room_screen_swipe_refresh;
      SwipeRefreshLayout joinRoomScreenSwipeRefresh = rootView.findViewById(id);
      if (joinRoomScreenSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.join_room_toolbar_container;
      FrameLayout joinRoomToolbarContainer = rootView.findViewById(id);
      if (joinRoomToolbarContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_left;
      View toolbarLeft = rootView.findViewById(id);
      if (toolbarLeft == null) {
        break missingId;
      }
      // Reached only after all six lookups succeed. Whatever ToolbarLeftBinding.bind throws
      // propagates unchanged.
      ToolbarLeftBinding binding_toolbarLeft = ToolbarLeftBinding.bind(toolbarLeft);

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException even
      // though every lookup passed.
      return new JoinRoomScreenBinding((ConstraintLayout) rootView, joinRoomScreenInfo,
          joinRoomScreenRecyclerView, joinRoomScreenSearchView, joinRoomScreenSwipeRefresh,
          joinRoomToolbarContainer, binding_toolbarLeft);
    }
    // Reached only through a break. getResourceName turns the stored numeric ID into its
    // package:type/name form, so a layout lacking join_room_screen_recycler_view produces a
    // message with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
