/*
 * Wraps a call-log group row and exposes seven child views: call button, call-type icons, display
 * name, elapsed time, group icon, record indicator icon and card. The inflate overloads inflate
 * R.layout.calllog_list_item_conf_group, optionally attach it to parent, and pass the root to
 * bind. bind resolves each child by id in a fixed order, and only a complete set produces an
 * instance. For the first missing id, bind turns it into a resource name and throws.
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

public final class CalllogListItemConfGroupBinding implements ViewBinding {
  /**
   * Cast from the view given to bind, so a root that is not a LinearLayout throws
   * ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView callLogCollaborationGroupCallButton;

  @NonNull
  public final LatestCallsIconsView callLogCollaborationGroupCallTypeIcons;

  @NonNull
  public final TextView callLogCollaborationGroupDisplayName;

  @NonNull
  public final TextView callLogCollaborationGroupElapsedTime;

  @NonNull
  public final ImageView callLogCollaborationGroupIcon;

  @NonNull
  public final ImageView callLogRecordIndicatorIcon;

  @NonNull
  public final CardView groupCardView;

  /**
   * Private; only bind calls it, after checking that every argument is non-null.
   */
  private CalllogListItemConfGroupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView callLogCollaborationGroupCallButton,
      @NonNull LatestCallsIconsView callLogCollaborationGroupCallTypeIcons,
      @NonNull TextView callLogCollaborationGroupDisplayName,
      @NonNull TextView callLogCollaborationGroupElapsedTime,
      @NonNull ImageView callLogCollaborationGroupIcon,
      @NonNull ImageView callLogRecordIndicatorIcon, @NonNull CardView groupCardView) {
    this.rootView = rootView;
    this.callLogCollaborationGroupCallButton = callLogCollaborationGroupCallButton;
    this.callLogCollaborationGroupCallTypeIcons = callLogCollaborationGroupCallTypeIcons;
    this.callLogCollaborationGroupDisplayName = callLogCollaborationGroupDisplayName;
    this.callLogCollaborationGroupElapsedTime = callLogCollaborationGroupElapsedTime;
    this.callLogCollaborationGroupIcon = callLogCollaborationGroupIcon;
    this.callLogRecordIndicatorIcon = callLogRecordIndicatorIcon;
    this.groupCardView = groupCardView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalllogListItemConfGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the row is created detached and the layout_* attributes
    // on its root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalllogListItemConfGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, because the explicit addView below attaches
    // instead. That call requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.calllog_list_item_conf_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a failing bind leaves the inflated row already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static CalllogListItemConfGroupBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // The seven lookups run in field order. For instance, a layout lacking both the elapsed-time
    // text and the group card reports only the elapsed-time id, because that view is checked
    // fourth and the card seventh.
    missingId: {
      id = R.id.call_log_collaboration_group_call_button;
      ImageView callLogCollaborationGroupCallButton = rootView.findViewById(id);
      if (callLogCollaborationGroupCallButton == null) {
        break missingId;
      }

      id = R.id.call_log_collaboration_group_call_type_icons;
      LatestCallsIconsView callLogCollaborationGroupCallTypeIcons = rootView.findViewById(id);
      if (callLogCollaborationGroupCallTypeIcons == null) {
        break missingId;
      }

      id = R.id.call_log_collaboration_group_display_name;
      TextView callLogCollaborationGroupDisplayName = rootView.findViewById(id);
      if (callLogCollaborationGroupDisplayName == null) {
        break missingId;
      }

      id = R.id.call_log_collaboration_group_elapsed_time;
      TextView callLogCollaborationGroupElapsedTime = rootView.findViewById(id);
      if (callLogCollaborationGroupElapsedTime == null) {
        break missingId;
      }

      id = R.id.call_log_collaboration_group_icon;
      ImageView callLogCollaborationGroupIcon = rootView.findViewById(id);
      if (callLogCollaborationGroupIcon == null) {
        break missingId;
      }

      id = R.id.call_log_record_indicator_icon;
      ImageView callLogRecordIndicatorIcon = rootView.findViewById(id);
      if (callLogRecordIndicatorIcon == null) {
        break missingId;
      }

      // Checked last, so when this id is reported, all six earlier views were found.
      id = R.id.group_card_view;
      CardView groupCardView = rootView.findViewById(id);
      if (groupCardView == null) {
        break missingId;
      }

      // Reached only when none of the seven lookups returned null.
      return new CalllogListItemConfGroupBinding((LinearLayout) rootView,
          callLogCollaborationGroupCallButton, callLogCollaborationGroupCallTypeIcons,
          callLogCollaborationGroupDisplayName, callLogCollaborationGroupElapsedTime,
          callLogCollaborationGroupIcon, callLogRecordIndicatorIcon, groupCardView);
    }
    // Converts the id held at the break into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
