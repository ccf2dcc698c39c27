/*
 * Gives typed access to the room details screen: a ConstraintLayout root whose 27 required
 * children are exposed as final fields, including two cards, an edit button, icon, overlay and
 * text views, label and value texts, a separator, a toolbar container and an included toolbar.
 * inflate creates the view tree and hands its root to bind. bind looks up each child in a fixed
 * order, stops at the first absent one and throws a NullPointerException naming it. Only when
 * every lookup succeeds does bind build the binding through the private constructor. The included
 * toolbar is not kept as a raw view; it is wrapped in its own ToolbarLeftBinding.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class RoomDetailsScreenBinding implements ViewBinding {
  /**
   * Held as the concrete ConstraintLayout so that getRoot can return that type instead of plain
   * View; it is set once, from the view given to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView roomDetailsAddMembersIcon;

  @NonNull
  public final ImageView roomDetailsAddMembersOverlay;

  @NonNull
  public final TextView roomDetailsAddMembersText;

  /**
   * The two cards are fetched like any other child. Every view is found through the root, not
   * through a card, so bind does not depend on which card contains which view.
   */
  @NonNull
  public final CardView roomDetailsChatRoomActions;

  @NonNull
  public final CardView roomDetailsChatRoomInfo;

  @NonNull
  public final Button roomDetailsEdit;

  @NonNull
  public final ImageView roomDetailsLeaveRoomIcon;

  @NonNull
  public final ImageView roomDetailsLeaveRoomOverlay;

  @NonNull
  public final TextView roomDetailsLeaveRoomText;

  @NonNull
  public final ImageView roomDetailsMembersIcon;

  @NonNull
  public final ImageView roomDetailsMembersOverlay;

  @NonNull
  public final TextView roomDetailsMembersText;

  @NonNull
  public final ImageView roomDetailsNotificationsIcon;

  @NonNull
  public final ImageView roomDetailsNotificationsOverlay;

  @NonNull
  public final TextView roomDetailsNotificationsText;

  @NonNull
  public final TextView roomDetailsNotificationsValue;

  @NonNull
  public final TextView roomDetailsRoomCreationInfo;

  @NonNull
  public final TextView roomDetailsRoomDescriptionLabel;

  @NonNull
  public final TextView roomDetailsRoomDescriptionValue;

  @NonNull
  public final TextView roomDetailsRoomName;

  @NonNull
  public final TextView roomDetailsRoomOwner;

  @NonNull
  public final TextView roomDetailsRoomOwnerInfo;

  @NonNull
  public final ImageView roomDetailsRoomSeparator;

  @NonNull
  public final TextView roomDetailsRoomTopicLabel;

  @NonNull
  public final TextView roomDetailsRoomTopicValue;

  /**
   * The container is found by its own id, while toolbarLeft is found separately by
   * R.id.toolbar_left anywhere under the root; the two lookups are independent.
   */
  @NonNull
  public final FrameLayout roomDetailsToolbarContainer;

  /**
   * Holds a nested binding rather than a view, created by ToolbarLeftBinding.bind from the view
   * with R.id.toolbar_left, so views inside the toolbar are not fields of this class.
   */
  @NonNull
  public final ToolbarLeftBinding toolbarLeft;

  private RoomDetailsScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView roomDetailsAddMembersIcon,
      @NonNull ImageView roomDetailsAddMembersOverlay,
      @NonNull TextView roomDetailsAddMembersText, @NonNull CardView roomDetailsChatRoomActions,
      @NonNull CardView roomDetailsChatRoomInfo, @NonNull Button roomDetailsEdit,
      @NonNull ImageView roomDetailsLeaveRoomIcon,
      @NonNull ImageView roomDetailsLeaveRoomOverlay, @NonNull TextView roomDetailsLeaveRoomText,
      @NonNull ImageView roomDetailsMembersIcon, @NonNull ImageView roomDetailsMembersOverlay,
      @NonNull TextView roomDetailsMembersText, @NonNull ImageView roomDetailsNotificationsIcon,
      @NonNull ImageView roomDetailsNotificationsOverlay,
      @NonNull TextView roomDetailsNotificationsText,
      @NonNull TextView roomDetailsNotificationsValue,
      @NonNull TextView roomDetailsRoomCreationInfo,
      @NonNull TextView roomDetailsRoomDescriptionLabel,
      @NonNull TextView roomDetailsRoomDescriptionValue, @NonNull TextView roomDetailsRoomName,
      @NonNull TextView roomDetailsRoomOwner, @NonNull TextView roomDetailsRoomOwnerInfo,
      @NonNull ImageView roomDetailsRoomSeparator,
      @NonNull TextView roomDetailsRoomTopicLabel,
      @NonNull TextView roomDetailsRoomTopicValue,
      @NonNull FrameLayout roomDetailsToolbarContainer, @NonNull ToolbarLeftBinding toolbarLeft) {
    this.rootView = rootView;
    this.roomDetailsAddMembersIcon = roomDetailsAddMembersIcon;
    this.roomDetailsAddMembersOverlay = roomDetailsAddMembersOverlay;
    this.roomDetailsAddMembersText = roomDetailsAddMembersText;
    this.roomDetailsChatRoomActions = roomDetailsChatRoomActions;
    this.roomDetailsChatRoomInfo = roomDetailsChatRoomInfo;
    this.roomDetailsEdit = roomDetailsEdit;
    this.roomDetailsLeaveRoomIcon = roomDetailsLeaveRoomIcon;
    this.roomDetailsLeaveRoomOverlay = roomDetailsLeaveRoomOverlay;
    this.roomDetailsLeaveRoomText = roomDetailsLeaveRoomText;
    this.roomDetailsMembersIcon = roomDetailsMembersIcon;
    this.roomDetailsMembersOverlay = roomDetailsMembersOverlay;
    this.roomDetailsMembersText = roomDetailsMembersText;
    this.roomDetailsNotificationsIcon = roomDetailsNotificationsIcon;
    this.roomDetailsNotificationsOverlay = roomDetailsNotificationsOverlay;
    this.roomDetailsNotificationsText = roomDetailsNotificationsText;
    this.roomDetailsNotificationsValue = roomDetailsNotificationsValue;
    this.roomDetailsRoomCreationInfo = roomDetailsRoomCreationInfo;
    this.roomDetailsRoomDescriptionLabel = roomDetailsRoomDescriptionLabel;
    this.roomDetailsRoomDescriptionValue = roomDetailsRoomDescriptionValue;
    this.roomDetailsRoomName = roomDetailsRoomName;
    this.roomDetailsRoomOwner = roomDetailsRoomOwner;
    this.roomDetailsRoomOwnerInfo = roomDetailsRoomOwnerInfo;
    this.roomDetailsRoomSeparator = roomDetailsRoomSeparator;
    this.roomDetailsRoomTopicLabel = roomDetailsRoomTopicLabel;
    this.roomDetailsRoomTopicValue = roomDetailsRoomTopicValue;
    this.roomDetailsToolbarContainer = roomDetailsToolbarContainer;
    this.toolbarLeft = toolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout given to bind; for an instance from inflate, this is the
    // freshly inflated layout root, whether or not it was attached to a parent.
    return rootView;
  }

  @NonNull
  public static RoomDetailsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater does not apply the layout params declared on the root
    // element, and the returned root is unattached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoomDetailsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes LayoutInflater return the layout root itself, which
    // bind needs, while parent is still used to create the root's layout params. The addView below
    // then does the attaching, and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.room_details_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoomDetailsScreenBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // id always holds the id of the lookup in progress, so after a break it names the failing
    // view. For example, if room_details_edit is absent, the first five lookups succeed, id
    // becomes R.id.room_details_edit, findViewById returns null and the message ends in
    // id/room_details_edit; later views are never searched.
    missingId: {
      // findViewById searches the root and all its descendants, so each child may sit at any
      // depth, including inside a card. If several descendants share an id, only one of them is
      // bound.
      id = R.id.room_details_add_members_icon;
      // findViewById is generic, so this assignment casts the result; a view with this id but of
      // another type throws ClassCastException instead of taking the missing-view path.
      ImageView roomDetailsAddMembersIcon = rootView.findViewById(id);
      if (roomDetailsAddMembersIcon == null) {
        break missingId;
      }

      id = R.id.room_details_add_members_overlay;
      ImageView roomDetailsAddMembersOverlay = rootView.findViewById(id);
      if (roomDetailsAddMembersOverlay == null) {
        break missingId;
      }

      id = R.id.room_details_add_members_text;
      TextView roomDetailsAddMembersText = rootView.findViewById(id);
      if (roomDetailsAddMembersText == null) {
        break missingId;
      }

      id = R.id.room_details_chat_room_actions;
      CardView roomDetailsChatRoomActions = rootView.findViewById(id);
      if (roomDetailsChatRoomActions == null) {
        break missingId;
      }

      id = R.id.room_details_chat_room_info;
      CardView roomDetailsChatRoomInfo = rootView.findViewById(id);
      if (roomDetailsChatRoomInfo == null) {
        break missingId;
      }

      id = R.id.room_details_edit;
      Button roomDetailsEdit = rootView.findViewById(id);
      if (roomDetailsEdit == null) {
        break missingId;
      }

      id = R.id.room_details_leave_room_icon;
      ImageView roomDetailsLeaveRoomIcon = rootView.findViewById(id);
      if (roomDetailsLeaveRoomIcon == null) {
        break missingId;
      }

      id = R.id.room_details_leave_room_overlay;
      ImageView roomDetailsLeaveRoomOverlay = rootView.findViewById(id);
      if (roomDetailsLeaveRoomOverlay == null) {
        break missingId;
      }

      id = R.id.room_details_leave_room_text;
      TextView roomDetailsLeaveRoomText = rootView.findViewById(id);
      if (roomDetailsLeaveRoomText == null) {
        break missingId;
      }

      id = R.id.room_details_members_icon;
      ImageView roomDetailsMembersIcon = rootView.findViewById(id);
      if (roomDetailsMembersIcon == null) {
        break missingId;
      }

      id = R.id.room_details_members_overlay;
      ImageView roomDetailsMembersOverlay = rootView.findViewById(id);
      if (roomDetailsMembersOverlay == null) {
        break missingId;
      }

      id = R.id.room_details_members_text;
      TextView roomDetailsMembersText = rootView.findViewById(id);
      if (roomDetailsMembersText == null) {
        break missingId;
      }

      id = R.id.room_details_notifications_icon;
      ImageView roomDetailsNotificationsIcon = rootView.findViewById(id);
      if (roomDetailsNotificationsIcon == null) {
        break missingId;
      }

      id = R.id.room_details_notifications_overlay;
      ImageView roomDetailsNotificationsOverlay = rootView.findViewById(id);
      if (roomDetailsNotificationsOverlay == null) {
        break missingId;
      }

      id = R.id.room_details_notifications_text;
      TextView roomDetailsNotificationsText = rootView.findViewById(id);
      if (roomDetailsNotificationsText == null) {
        break missingId;
      }

      id = R.id.room_details_notifications_value;
      TextView roomDetailsNotificationsValue = rootView.findViewById(id);
      if (roomDetailsNotificationsValue == null) {
        break missingId;
      }

      id = R.id.room_details_room_creation_info;
      TextView roomDetailsRoomCreationInfo = rootView.findViewById(id);
      if (roomDetailsRoomCreationInfo == null) {
        break missingId;
      }

      id = R.id.room_details_room_description_label;
      TextView roomDetailsRoomDescriptionLabel = rootView.findViewById(id);
      if (roomDetailsRoomDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.room_details_room_description_value;
      TextView roomDetailsRoomDescriptionValue = rootView.findViewById(id);
      if (roomDetailsRoomDescriptionValue == null) {
        break missingId;
      }

      id = R.id.room_details_room_name;
      TextView roomDetailsRoomName = rootView.findViewById(id);
      if (roomDetailsRoomName == null) {
        break missingId;
      }

      id = R.id.room_details_room_owner;
      TextView roomDetailsRoomOwner = rootView.findViewById(id);
      if (roomDetailsRoomOwner == null) {
        break missingId;
      }

      id = R.id.room_details_room_owner_info;
      TextView roomDetailsRoomOwnerInfo = rootView.findViewById(id);
      if (roomDetailsRoomOwnerInfo == null) {
        break missingId;
      }

      id = R.id.room_details_room_separator;
      ImageView roomDetailsRoomSeparator = rootView.findViewById(id);
      if (roomDetailsRoomSeparator == null) {
        break missingId;
      }

      id = R.id.room_details_room_topic_label;
      TextView roomDetailsRoomTopicLabel = rootView.findViewById(id);
      if (roomDetailsRoomTopicLabel == null) {
        break missingId;
      }

      id = R.id.room_details_room_topic_value;
      TextView roomDetailsRoomTopicValue = rootView.findViewById(id);
      if (roomDetailsRoomTopicValue == null) {
        break missingId;
      }

      id = R.id.room_details_toolbar_container;
      FrameLayout roomDetailsToolbarContainer = rootView.findViewById(id);
      if (roomDetailsToolbarContainer == null) {
        break missingId;
      }

      // The included toolbar is fetched as a plain View and is only required to exist here; its
      // contents are left to ToolbarLeftBinding.bind.
      id = R.id.toolbar_left;
      View toolbarLeft = rootView.findViewById(id);
      if (toolbarLeft == null) {
        break missingId;
      }
      // This runs only after every direct lookup has passed; any exception thrown by the nested
      // bind propagates out of this method, and no RoomDetailsScreenBinding is built.
      ToolbarLeftBinding binding_toolbarLeft = ToolbarLeftBinding.bind(toolbarLeft);

      // The cast requires the view given to bind to be the ConstraintLayout root; passing a child
      // or another layout type throws ClassCastException even though all lookups succeeded.
      return new RoomDetailsScreenBinding((ConstraintLayout) rootView, roomDetailsAddMembersIcon,
          roomDetailsAddMembersOverlay, roomDetailsAddMembersText, roomDetailsChatRoomActions,
          roomDetailsChatRoomInfo, roomDetailsEdit, roomDetailsLeaveRoomIcon,
          roomDetailsLeaveRoomOverlay, roomDetailsLeaveRoomText, roomDetailsMembersIcon,
          roomDetailsMembersOverlay, roomDetailsMembersText, roomDetailsNotificationsIcon,
          roomDetailsNotificationsOverlay, roomDetailsNotificationsText,
          roomDetailsNotificationsValue, roomDetailsRoomCreationInfo,
          roomDetailsRoomDescriptionLabel, roomDetailsRoomDescriptionValue, roomDetailsRoomName,
          roomDetailsRoomOwner, roomDetailsRoomOwnerInfo, roomDetailsRoomSeparator,
          roomDetailsRoomTopicLabel, roomDetailsRoomTopicValue, roomDetailsToolbarContainer,
          binding_toolbarLeft);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the message reads, for example, Missing required view with ID:
    // <package>:id/room_details_room_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
