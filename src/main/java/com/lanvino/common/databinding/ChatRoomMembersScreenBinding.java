/*
 * Binds the chat_room_members_screen layout: a progress bar, an add-member button, an info text, a
 * member list, a search view, a toolbar container and an included toolbar whose own binding is
 * nested here. Each inflate path delegates to bind. bind checks seven ids in a fixed order and
 * wraps the included toolbar view in a ToolbarLeftBinding. Only then does it build the holder; a
 * missing view ends in a NullPointerException naming that id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.uireusable.CustomSearchView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ChatRoomMembersScreenBinding implements ViewBinding {
  /**
   * Root of the screen. It must be a ConstraintLayout for the cast in bind to succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar chatRoomMembersProgressBar;

  @NonNull
  public final FloatingActionButton chatRoomMembersScreenAddMember;

  @NonNull
  public final TextView chatRoomMembersScreenInfo;

  @NonNull
  public final RecyclerView chatRoomMembersScreenRecyclerView;

  @NonNull
  public final CustomSearchView chatRoomMembersScreenSearchView;

  @NonNull
  public final FrameLayout chatRoomMembersToolbarContainer;

  /**
   * Holds the binding of the included toolbar, not the raw view, so the toolbar's children are
   * reached through toolbarLeft's own fields.
   */
  @NonNull
  public final ToolbarLeftBinding toolbarLeft;

  /**
   * Private, so every instance passes through bind's null checks first.
   */
  private ChatRoomMembersScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar chatRoomMembersProgressBar,
      @NonNull FloatingActionButton chatRoomMembersScreenAddMember,
      @NonNull TextView chatRoomMembersScreenInfo,
      @NonNull RecyclerView chatRoomMembersScreenRecyclerView,
      @NonNull CustomSearchView chatRoomMembersScreenSearchView,
      @NonNull FrameLayout chatRoomMembersToolbarContainer,
      @NonNull ToolbarLeftBinding toolbarLeft) {
    this.rootView = rootView;
    this.chatRoomMembersProgressBar = chatRoomMembersProgressBar;
    this.chatRoomMembersScreenAddMember = chatRoomMembersScreenAddMember;
    this.chatRoomMembersScreenInfo = chatRoomMembersScreenInfo;
    this.chatRoomMembersScreenRecyclerView = chatRoomMembersScreenRecyclerView;
    this.chatRoomMembersScreenSearchView = chatRoomMembersScreenSearchView;
    this.chatRoomMembersToolbarContainer = chatRoomMembersToolbarContainer;
    this.toolbarLeft = toolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRoomMembersScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRoomMembersScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached in every case. parent, when given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.chat_room_members_screen, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRoomMembersScreenBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    missingId: {
      // The check order decides the error. With both the progress bar and the search view missing,
      // only the progress bar's id is reported.
      id = R.id.chat_room_members_progress_bar;
      ProgressBar chatRoomMembersProgressBar = rootView.findViewById(id);
      if (chatRoomMembersProgressBar == null) {
        break missingId;
      }

      id = R.id.chat_room_members_screen_add_member;
      FloatingActionButton chatRoomMembersScreenAddMember = rootView.findViewById(id);
      if (chatRoomMembersScreenAddMember == null) {
        break missingId;
      }

      id = R.id.chat_room_members_screen_info;
      TextView chatRoomMembersScreenInfo = rootView.findViewById(id);
      if (chatRoomMembersScreenInfo == null) {
        break missingId;
      }

      id = R.id.chat_room_members_screen_recycler_view;
      RecyclerView chatRoomMembersScreenRecyclerView = rootView.findViewById(id);
      if (chatRoomMembersScreenRecyclerView == null) {
        break missingId;
      }

      id = R.id.chat_room_members_screen_search_view;
      CustomSearchView chatRoomMembersScreenSearchView = rootView.findViewById(id);
      if (chatRoomMembersScreenSearchView == null) {
        break missingId;
      }

      id = R.id.chat_room_members_toolbar_container;
      FrameLayout chatRoomMembersToolbarContainer = rootView.findViewById(id);
      if (chatRoomMembersToolbarContainer == null) {
        break missingId;
      }

      // The included toolbar is found by the id it carries in this layout and is null-checked like
      // the other views before being wrapped.
      id = R.id.toolbar_left;
      View toolbarLeft = rootView.findViewById(id);
      if (toolbarLeft == null) {
        break missingId;
      }
      // Wrapping happens only after every direct view was found. Any exception from
      // ToolbarLeftBinding.bind passes straight out of this method, since nothing here catches it.
      ToolbarLeftBinding binding_toolbarLeft = ToolbarLeftBinding.bind(toolbarLeft);

      // All lookups succeeded. The root cast still fails with ClassCastException if the layout's
      // outer element is not a ConstraintLayout.
      return new ChatRoomMembersScreenBinding((ConstraintLayout) rootView,
          chatRoomMembersProgressBar, chatRoomMembersScreenAddMember, chatRoomMembersScreenInfo,
          chatRoomMembersScreenRecyclerView, chatRoomMembersScreenSearchView,
          chatRoomMembersToolbarContainer, binding_toolbarLeft);
    }
    // Converts the id of the first failed lookup into its resource name so the message shows which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
