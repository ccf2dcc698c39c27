/*
 * Gives typed access to the views of the calllog_list_item_group layout, so callers reach them
 * without repeated lookups. A caller gets an instance from one of the two inflate methods, which
 * inflate the layout and hand its root to bind, or by calling bind directly on a view that already
 * holds the layout. bind looks up nine required child views by id in a fixed order. It either
 * passes them all to the private constructor or throws as soon as one is absent. Every field is
 * final, so an instance keeps the same views for its whole life.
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

public final class CalllogListItemGroupBinding implements ViewBinding {
  /**
   * getRoot returns this view. bind casts whatever root it is handed to LinearLayout, so a root of
   * another type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView calllogListItemContentCallAccount;

  @NonNull
  public final ImageView calllogListItemGroupCallButton;

  @NonNull
  public final TextView calllogListItemGroupCallInfo;

  /**
   * findViewById is generic, so assigning its result here inserts an implicit cast. A view of
   * another class under this id makes bind throw a ClassCastException, not the missing-view
   * exception.
   */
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

  @NonNull
  public final ImageView calllogListItemGroupRecordIndicator;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null.
   */
  private CalllogListItemGroupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView calllogListItemContentCallAccount,
      @NonNull ImageView calllogListItemGroupCallButton,
      @NonNull TextView calllogListItemGroupCallInfo,
      @NonNull LatestCallsIconsView calllogListItemGroupCallTypeIcons,
      @NonNull CardView calllogListItemGroupCard,
      @NonNull CircleImageView calllogListItemGroupContactPhotoCircle,
      @NonNull ImageView calllogListItemGroupContactPresence,
      @NonNull TextView calllogListItemGroupDisplayName,
      @NonNull ImageView calllogListItemGroupRecordIndicator) {
    this.rootView = rootView;
    this.calllogListItemContentCallAccount = calllogListItemContentCallAccount;
    this.calllogListItemGroupCallButton = calllogListItemGroupCallButton;
    this.calllogListItemGroupCallInfo = calllogListItemGroupCallInfo;
    this.calllogListItemGroupCallTypeIcons = calllogListItemGroupCallTypeIcons;
    this.calllogListItemGroupCard = calllogListItemGroupCard;
    this.calllogListItemGroupContactPhotoCircle = calllogListItemGroupContactPhotoCircle;
    this.calllogListItemGroupContactPresence = calllogListItemGroupContactPresence;
    this.calllogListItemGroupDisplayName = calllogListItemGroupDisplayName;
    this.calllogListItemGroupRecordIndicator = calllogListItemGroupRecordIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root receives no layout params from a container and stays detached.
   * The caller has to add getRoot() to a view tree itself.
   */
  @NonNull
  public static CalllogListItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because it is
   * dereferenced for addView.
   */
  @NonNull
  public static CalllogListItemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false still lets parent supply layout params for the root, and makes
    // inflate return the layout root rather than parent. bind needs that layout root.
    View root = inflater.inflate(R.layout.calllog_list_item_group, parent, false);
    if (attachToParent) {
      // Attaching after inflation has the same effect as letting the inflater attach, but keeps
      // root as the view passed to bind.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that already contains this layout, such as a recycled list row. findViewById
   * searches rootView and all of its descendants.
   */
  @NonNull
  public static CalllogListItemGroupBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks run in this order and stop at the first gap. If the account text and the card were
      // both absent, the message would name only calllog_list_item_content_call_account.
      id = R.id.calllog_list_item_content_call_account;
      TextView calllogListItemContentCallAccount = rootView.findViewById(id);
      if (calllogListItemContentCallAccount == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_group_call_button;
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

      id = R.id.calllog_list_item_group_record_indicator;
      ImageView calllogListItemGroupRecordIndicator = rootView.findViewById(id);
      if (calllogListItemGroupRecordIndicator == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null views.
      return new CalllogListItemGroupBinding((LinearLayout) rootView,
          calllogListItemContentCallAccount, calllogListItemGroupCallButton,
          calllogListItemGroupCallInfo, calllogListItemGroupCallTypeIcons,
          calllogListItemGroupCard, calllogListItemGroupContactPhotoCircle,
          calllogListItemGroupContactPresence, calllogListItemGroupDisplayName,
          calllogListItemGroupRecordIndicator);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
