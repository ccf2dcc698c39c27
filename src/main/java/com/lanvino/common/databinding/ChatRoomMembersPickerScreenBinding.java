/*
 * Gives typed access to the four views of the chat_room_members_picker_screen layout: a chips
 * view, a fast-scroll recycler, a spinner and a toolbar. Both inflate overloads end in bind. bind
 * resolves every view once under the root and either builds the holder or throws. After that the
 * fields never change, and getRoot returns the same root each time.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.seraphim.chips.ChipsView;

public final class ChatRoomMembersPickerScreenBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts the given view to ConstraintLayout, so the layout's outer
   * element must be that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChipsView chatRoomMembersPickerScreenChipsView;

  @NonNull
  public final FastScrollerRecyclerView chatRoomMembersPickerScreenRecycler;

  @NonNull
  public final AppCompatSpinner chatRoomMembersPickerScreenSpinner;

  @NonNull
  public final Toolbar screenToolbarLeft;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private ChatRoomMembersPickerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipsView chatRoomMembersPickerScreenChipsView,
      @NonNull FastScrollerRecyclerView chatRoomMembersPickerScreenRecycler,
      @NonNull AppCompatSpinner chatRoomMembersPickerScreenSpinner,
      @NonNull Toolbar screenToolbarLeft) {
    this.rootView = rootView;
    this.chatRoomMembersPickerScreenChipsView = chatRoomMembersPickerScreenChipsView;
    this.chatRoomMembersPickerScreenRecycler = chatRoomMembersPickerScreenRecycler;
    this.chatRoomMembersPickerScreenSpinner = chatRoomMembersPickerScreenSpinner;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRoomMembersPickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRoomMembersPickerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false so bind receives the new root itself. parent only
    // supplies layout params here, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.chat_room_members_picker_screen, parent, false);
    if (attachToParent) {
      // A caller that passes true must also pass a non-null parent, because it is dereferenced
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRoomMembersPickerScreenBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent the chips view is reported
      // first, then the recycler, and so on.
      id = R.id.chat_room_members_picker_screen_chips_view;
      ChipsView chatRoomMembersPickerScreenChipsView = rootView.findViewById(id);
      if (chatRoomMembersPickerScreenChipsView == null) {
        break missingId;
      }

      id = R.id.chat_room_members_picker_screen_recycler;
      FastScrollerRecyclerView chatRoomMembersPickerScreenRecycler = rootView.findViewById(id);
      if (chatRoomMembersPickerScreenRecycler == null) {
        break missingId;
      }

      id = R.id.chat_room_members_picker_screen_spinner;
      AppCompatSpinner chatRoomMembersPickerScreenSpinner = rootView.findViewById(id);
      if (chatRoomMembersPickerScreenSpinner == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      Toolbar screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }

      // All four views were found. If the root is not a ConstraintLayout, this cast fails with
      // ClassCastException rather than the missing-view error.
      return new ChatRoomMembersPickerScreenBinding((ConstraintLayout) rootView,
          chatRoomMembersPickerScreenChipsView, chatRoomMembersPickerScreenRecycler,
          chatRoomMembersPickerScreenSpinner, screenToolbarLeft);
    }
    // id still holds the lookup that failed. For example, with only the spinner absent it is the
    // spinner's id, turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
