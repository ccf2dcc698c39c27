/*
 * Wraps an inflated call-log row so callers reach its seven child views through typed final fields
 * instead of repeated lookups. Either inflate overload builds the tree from
 * R.layout.call_log_list_item_ptt_group and hands its root to bind. bind resolves each child by id
 * and constructs the holder only when every child is found. The holder keeps only these references
 * and does not change after construction.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;
import com.lanvino.voip.ui.main.calllog.callloglist.customuielements.LatestCallsIconsView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CallLogListItemPttGroupBinding implements ViewBinding {
  /**
   * bind casts the incoming view to LinearLayout, so a layout whose top element is another type
   * fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView calllogListItemGroupCallButton;

  @NonNull
  public final TextView calllogListItemGroupCallInfo;

  @NonNull
  public final LatestCallsIconsView calllogListItemGroupCallTypeIcons;

  @NonNull
  public final CardView calllogListItemGroupCard;

  @NonNull
  public final CircleImageView calllogListItemGroupContactPhotoCircle;

  @NonNull
  public final ImageView calllogListItemGroupContactPresence;

  @NonNull
  public final TextView calllogListItemGroupDisplayName;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   */
  private CallLogListItemPttGroupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView calllogListItemGroupCallButton,
      @NonNull TextView calllogListItemGroupCallInfo,
      @NonNull LatestCallsIconsView calllogListItemGroupCallTypeIcons,
      @NonNull CardView calllogListItemGroupCard,
      @NonNull CircleImageView calllogListItemGroupContactPhotoCircle,
      @NonNull ImageView calllogListItemGroupContactPresence,
      @NonNull TextView calllogListItemGroupDisplayName) {
    this.rootView = rootView;
    this.calllogListItemGroupCallButton = calllogListItemGroupCallButton;
    this.calllogListItemGroupCallInfo = calllogListItemGroupCallInfo;
    this.calllogListItemGroupCallTypeIcons = calllogListItemGroupCallTypeIcons;
    this.calllogListItemGroupCard = calllogListItemGroupCard;
    this.calllogListItemGroupContactPhotoCircle = calllogListItemGroupContactPhotoCircle;
    this.calllogListItemGroupContactPresence = calllogListItemGroupContactPresence;
    this.calllogListItemGroupDisplayName = calllogListItemGroupDisplayName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallLogListItemPttGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the row is created detached, and the layout_* attributes on its root
    // element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallLogListItemPttGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the addView below attaches instead. A true
    // attachToParent therefore needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.call_log_list_item_ptt_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallLogListItemPttGroupBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Ids are checked in field order, and the first absent one ends the search. For example, if
    // the call button is found but the call info text is not, id still holds
    // R.id.calllog_list_item_group_call_info at the break.
    missingId: {
      id = R.id.calllog_list_item_group_call_button;
      // findViewById searches rootView and its descendants and returns null when no view has the
      // id.
      ImageView calllogListItemGroupCallButton = rootView.findViewById(id);
      if (calllogListItemGroupCallButton == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_group_call_info;
      TextView calllogListItemGroupCallInfo = rootView.findViewById(id);
      if (calllogListItemGroupCallInfo == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_group_call_type_icons;
      LatestCallsIconsView calllogListItemGroupCallTypeIcons = rootView.findViewById(id);
      if (calllogListItemGroupCallTypeIcons == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_group_card;
      CardView calllogListItemGroupCard = rootView.findViewById(id);
      if (calllogListItemGroupCard == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_group_contact_photo_circle;
      CircleImageView calllogListItemGroupContactPhotoCircle = rootView.findViewById(id);
      if (calllogListItemGroupContactPhotoCircle == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_group_contact_presence;
      ImageView calllogListItemGroupContactPresence = rootView.findViewById(id);
      if (calllogListItemGroupContactPresence == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_group_display_name;
      TextView calllogListItemGroupDisplayName = rootView.findViewById(id);
      if (calllogListItemGroupDisplayName == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded.
      return new CallLogListItemPttGroupBinding((LinearLayout) rootView,
          calllogListItemGroupCallButton, calllogListItemGroupCallInfo,
          calllogListItemGroupCallTypeIcons, calllogListItemGroupCard,
          calllogListItemGroupContactPhotoCircle, calllogListItemGroupContactPresence,
          calllogListItemGroupDisplayName);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    // This is unchecked, so callers need no try block, and the failure surfaces as soon as bind
    // runs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
