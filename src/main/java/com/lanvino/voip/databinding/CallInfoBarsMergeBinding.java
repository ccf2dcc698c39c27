/*
 * Wraps an inflated call_info_bars_merge view tree in an object with typed references to its
 * ConstraintLayout root and eight child views, including a BlinkImageView. The inflate overloads
 * lead to bind, which finds each child by id in a fixed order and hands them to the private
 * constructor, so a built instance has no null field. A missing id ends in a NullPointerException
 * naming that id. A view of the wrong type ends in a ClassCastException instead.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.BlinkImageView;
import com.lanvino.voip.R;

public final class CallInfoBarsMergeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView callScreenAccountBar;

  @NonNull
  public final ImageView callScreenCallQualityIcon;

  @NonNull
  public final LinearLayout callScreenCallQualityLayout;

  @NonNull
  public final TextView callScreenCallQualityText;

  @NonNull
  public final ImageView callScreenEncryptedImg;

  @NonNull
  public final BlinkImageView callScreenRecordingIcon;

  @NonNull
  public final FrameLayout callScreenRecordingIconLayout;

  @NonNull
  public final ImageView callScreenRecordingIconOuter;

  private CallInfoBarsMergeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView callScreenAccountBar, @NonNull ImageView callScreenCallQualityIcon,
      @NonNull LinearLayout callScreenCallQualityLayout,
      @NonNull TextView callScreenCallQualityText, @NonNull ImageView callScreenEncryptedImg,
      @NonNull BlinkImageView callScreenRecordingIcon,
      @NonNull FrameLayout callScreenRecordingIconLayout,
      @NonNull ImageView callScreenRecordingIconOuter) {
    this.rootView = rootView;
    this.callScreenAccountBar = callScreenAccountBar;
    this.callScreenCallQualityIcon = callScreenCallQualityIcon;
    this.callScreenCallQualityLayout = callScreenCallQualityLayout;
    this.callScreenCallQualityText = callScreenCallQualityText;
    this.callScreenEncryptedImg = callScreenEncryptedImg;
    this.callScreenRecordingIcon = callScreenRecordingIcon;
    this.callScreenRecordingIconLayout = callScreenRecordingIconLayout;
    this.callScreenRecordingIconOuter = callScreenRecordingIconOuter;
  }

  /**
   * Returns the same ConstraintLayout that bind was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallInfoBarsMergeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root is left detached and without layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallInfoBarsMergeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root. The parent, when given,
    // only shapes the root's layout params.
    View root = inflater.inflate(R.layout.call_info_bars_merge, parent, false);
    // If this flag is true and parent is null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallInfoBarsMergeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error thrown below.
    int id;
    // Each step overwrites id before its lookup, so after a break id names the first missing view
    // in this order.
    missingId: {
      id = R.id.call_screen_account_bar;
      TextView callScreenAccountBar = rootView.findViewById(id);
      if (callScreenAccountBar == null) {
        break missingId;
      }

      id = R.id.call_screen_call_quality_icon;
      ImageView callScreenCallQualityIcon = rootView.findViewById(id);
      if (callScreenCallQualityIcon == null) {
        break missingId;
      }

      id = R.id.call_screen_call_quality_layout;
      LinearLayout callScreenCallQualityLayout = rootView.findViewById(id);
      if (callScreenCallQualityLayout == null) {
        break missingId;
      }

      id = R.id.call_screen_call_quality_text;
      TextView callScreenCallQualityText = rootView.findViewById(id);
      if (callScreenCallQualityText == null) {
        break missingId;
      }

      id = R.id.call_screen_encrypted_img;
      ImageView callScreenEncryptedImg = rootView.findViewById(id);
      if (callScreenEncryptedImg == null) {
        break missingId;
      }

      id = R.id.call_screen_recording_icon;
      // The assignment checks for BlinkImageView, so a view of any other type under this id throws
      // a ClassCastException.
      BlinkImageView callScreenRecordingIcon = rootView.findViewById(id);
      if (callScreenRecordingIcon == null) {
        break missingId;
      }

      id = R.id.call_screen_recording_icon_layout;
      FrameLayout callScreenRecordingIconLayout = rootView.findViewById(id);
      if (callScreenRecordingIconLayout == null) {
        break missingId;
      }

      id = R.id.call_screen_recording_icon_outer;
      ImageView callScreenRecordingIconOuter = rootView.findViewById(id);
      if (callScreenRecordingIconOuter == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast needs the root itself to be a
      // ConstraintLayout.
      return new CallInfoBarsMergeBinding((ConstraintLayout) rootView, callScreenAccountBar,
          callScreenCallQualityIcon, callScreenCallQualityLayout, callScreenCallQualityText,
          callScreenEncryptedImg, callScreenRecordingIcon, callScreenRecordingIconLayout,
          callScreenRecordingIconOuter);
    }
    // For example, if call_screen_account_bar and call_screen_call_quality_icon are found but
    // call_screen_call_quality_layout is not, id holds that third id and the message ends with its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
