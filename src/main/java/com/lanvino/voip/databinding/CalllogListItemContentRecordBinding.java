/*
 * Wraps the record variant of a call-log content row. It holds date, duration and call-info texts,
 * a call-type icon, delete, play and share buttons, a file-info text, a guideline and an indicator
 * icon. Callers either inflate R.layout.calllog_list_item_content_record or pass an existing root
 * to bind, which resolves all ten children by id in field order. The private constructor runs only
 * when every lookup succeeds, so each public field is non-null for the life of the holder. The
 * first missing child aborts bind with a NullPointerException that names its resource.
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

public final class CalllogListItemContentRecordBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind, so that view must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView calllogListItemContentRecordCallDate;

  @NonNull
  public final TextView calllogListItemContentRecordCallDuration;

  @NonNull
  public final TextView calllogListItemContentRecordCallInfo;

  @NonNull
  public final ImageView calllogListItemContentRecordCallTypeIcon;

  @NonNull
  public final ImageView calllogListItemContentRecordDeleteButton;

  @NonNull
  public final TextView calllogListItemContentRecordFileInfo;

  /**
   * The guideline is required like the buttons, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline calllogListItemContentRecordGuideline;

  @NonNull
  public final ImageView calllogListItemContentRecordIndicator;

  @NonNull
  public final ImageView calllogListItemContentRecordPlayButton;

  @NonNull
  public final ImageView calllogListItemContentRecordShareButton;

  /**
   * Takes ten child views plus the root. It is private, so bind's null checks come before every
   * construction.
   */
  private CalllogListItemContentRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView calllogListItemContentRecordCallDate,
      @NonNull TextView calllogListItemContentRecordCallDuration,
      @NonNull TextView calllogListItemContentRecordCallInfo,
      @NonNull ImageView calllogListItemContentRecordCallTypeIcon,
      @NonNull ImageView calllogListItemContentRecordDeleteButton,
      @NonNull TextView calllogListItemContentRecordFileInfo,
      @NonNull Guideline calllogListItemContentRecordGuideline,
      @NonNull ImageView calllogListItemContentRecordIndicator,
      @NonNull ImageView calllogListItemContentRecordPlayButton,
      @NonNull ImageView calllogListItemContentRecordShareButton) {
    this.rootView = rootView;
    this.calllogListItemContentRecordCallDate = calllogListItemContentRecordCallDate;
    this.calllogListItemContentRecordCallDuration = calllogListItemContentRecordCallDuration;
    this.calllogListItemContentRecordCallInfo = calllogListItemContentRecordCallInfo;
    this.calllogListItemContentRecordCallTypeIcon = calllogListItemContentRecordCallTypeIcon;
    this.calllogListItemContentRecordDeleteButton = calllogListItemContentRecordDeleteButton;
    this.calllogListItemContentRecordFileInfo = calllogListItemContentRecordFileInfo;
    this.calllogListItemContentRecordGuideline = calllogListItemContentRecordGuideline;
    this.calllogListItemContentRecordIndicator = calllogListItemContentRecordIndicator;
    this.calllogListItemContentRecordPlayButton = calllogListItemContentRecordPlayButton;
    this.calllogListItemContentRecordShareButton = calllogListItemContentRecordShareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that was given to bind.
    return rootView;
  }

  @NonNull
  public static CalllogListItemContentRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the row is inflated detached and has no container to
    // resolve its root layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalllogListItemContentRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false third argument keeps the inflater from attaching. Attachment, if requested, is the
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.calllog_list_item_content_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws with the row already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static CalllogListItemContentRecordBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Lookups run in field order and stop at the first null. For example, if the play and share
    // buttons are both missing, id holds R.id.calllog_list_item_content_record_play_button at the
    // break, since play is checked ninth and share tenth.
    missingId: {
      id = R.id.calllog_list_item_content_record_call_date;
      TextView calllogListItemContentRecordCallDate = rootView.findViewById(id);
      if (calllogListItemContentRecordCallDate == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_record_call_duration;
      TextView calllogListItemContentRecordCallDuration = rootView.findViewById(id);
      if (calllogListItemContentRecordCallDuration == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_record_call_info;
      TextView calllogListItemContentRecordCallInfo = rootView.findViewById(id);
      if (calllogListItemContentRecordCallInfo == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_record_call_type_icon;
      ImageView calllogListItemContentRecordCallTypeIcon = rootView.findViewById(id);
      if (calllogListItemContentRecordCallTypeIcon == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_record_delete_button;
      ImageView calllogListItemContentRecordDeleteButton = rootView.findViewById(id);
      if (calllogListItemContentRecordDeleteButton == null) {
        break missingId;
      }

      // The file-info, guideline and indicator lookups sit between the delete and play buttons, so
      // a missing one of these is reported before any later button.
      id = R.id.calllog_list_item_content_record_file_info;
      TextView calllogListItemContentRecordFileInfo = rootView.findViewById(id);
      if (calllogListItemContentRecordFileInfo == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_record_guideline;
      Guideline calllogListItemContentRecordGuideline = rootView.findViewById(id);
      if (calllogListItemContentRecordGuideline == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_record_indicator;
      ImageView calllogListItemContentRecordIndicator = rootView.findViewById(id);
      if (calllogListItemContentRecordIndicator == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_record_play_button;
      ImageView calllogListItemContentRecordPlayButton = rootView.findViewById(id);
      if (calllogListItemContentRecordPlayButton == null) {
        break missingId;
      }

      id = R.id.calllog_list_item_content_record_share_button;
      // Last lookup; failing here means the other nine were all found.
      ImageView calllogListItemContentRecordShareButton = rootView.findViewById(id);
      if (calllogListItemContentRecordShareButton == null) {
        break missingId;
      }

      // Reached only after all ten lookups return views. The cast requires the layout's root
      // element to be a ConstraintLayout, or it throws ClassCastException.
      return new CalllogListItemContentRecordBinding((ConstraintLayout) rootView,
          calllogListItemContentRecordCallDate, calllogListItemContentRecordCallDuration,
          calllogListItemContentRecordCallInfo, calllogListItemContentRecordCallTypeIcon,
          calllogListItemContentRecordDeleteButton, calllogListItemContentRecordFileInfo,
          calllogListItemContentRecordGuideline, calllogListItemContentRecordIndicator,
          calllogListItemContentRecordPlayButton, calllogListItemContentRecordShareButton);
    }
    // Maps the id held at the break to its package:type/entry resource name for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    // This is unchecked, so callers need no try block, and the failure surfaces at bind time
    // rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
