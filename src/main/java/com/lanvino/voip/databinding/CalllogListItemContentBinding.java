/*
 * Wraps one call entry's content row: a ConstraintLayout with date, duration, forwarded-info and
 * call-info texts, a call-type icon and a guideline. Inflation from
 * R.layout.calllog_list_item_content feeds bind. bind looks up all six children by id in field
 * order and constructs the holder only if every lookup succeeds. A missing child stops the lookups
 * and raises a NullPointerException that names its resource.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class CalllogListItemContentBinding implements ViewBinding {
  /**
   * This root is a ConstraintLayout rather than a LinearLayout, and bind casts to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView calllogListItemContentCallDate;

  @NonNull
  public final TextView calllogListItemContentCallDuration;

  @NonNull
  public final TextView calllogListItemContentCallForwardedInfo;

  @NonNull
  public final TextView calllogListItemContentCallInfo;

  @NonNull
  public final ImageView calllogListItemContentCallTypeIcon;

  /**
   * A Guideline is a View, so findViewById returns it like the others, and its absence is reported
   * the same way.
   */
  @NonNull
  public final Guideline calllogListItemContentGuideline;

  /**
   * Private, so every construction goes through bind's null checks.
   */
  private CalllogListItemContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView calllogListItemContentCallDate,
      @NonNull TextView calllogListItemContentCallDuration,
      @NonNull TextView calllogListItemContentCallForwardedInfo,
      @NonNull TextView calllogListItemContentCallInfo,
      @NonNull ImageView calllogListItemContentCallTypeIcon,
      @NonNull Guideline calllogListItemContentGuideline) {
    this.rootView = rootView;
    this.calllogListItemContentCallDate = calllogListItemContentCallDate;
    this.calllogListItemContentCallDuration = calllogListItemContentCallDuration;
    this.calllogListItemContentCallForwardedInfo = calllogListItemContentCallForwardedInfo;
    this.calllogListItemContentCallInfo = calllogListItemContentCallInfo;
    this.calllogListItemContentCallTypeIcon = calllogListItemContentCallTypeIcon;
    this.calllogListItemContentGuideline = calllogListItemContentGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalllogListItemContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument overload with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalllogListItemContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated detached. When attachToParent is true, parent must be non-null
    // for the addView below.
    View root = inflater.inflate(R.layout.calllog_list_item_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalllogListItemContentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // The first absent id in the order date, duration, forwarded info, call info, type icon,
    // guideline is the one reported. For example, if both duration and guideline are missing, only
    // the duration id appears.
    missingId: {
      id = R.id.calllog_list_item_content_call_date;
      TextView calllogListItemContentCallDate = rootView.findViewById(id);
      if (calllogListItemContentCallDate == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_call_duration;
      TextView calllogListItemContentCallDuration = rootView.findViewById(id);
      if (calllogListItemContentCallDuration == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_call_forwarded_info;
      TextView calllogListItemContentCallForwardedInfo = rootView.findViewById(id);
      if (calllogListItemContentCallForwardedInfo == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_call_info;
      TextView calllogListItemContentCallInfo = rootView.findViewById(id);
      if (calllogListItemContentCallInfo == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_call_type_icon;
      ImageView calllogListItemContentCallTypeIcon = rootView.findViewById(id);
      if (calllogListItemContentCallTypeIcon == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_guideline;
      // The guideline is required here like the visible views, so removing it from the layout
      // makes bind throw.
      Guideline calllogListItemContentGuideline = rootView.findViewById(id);
      if (calllogListItemContentGuideline == null) {
        break missingId;
      }

      // The layout's root element must be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new CalllogListItemContentBinding((ConstraintLayout) rootView,
          calllogListItemContentCallDate, calllogListItemContentCallDuration,
          calllogListItemContentCallForwardedInfo, calllogListItemContentCallInfo,
          calllogListItemContentCallTypeIcon, calllogListItemContentGuideline);
    }
    // getResourceName yields the package:type/entry form of the id, which is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
