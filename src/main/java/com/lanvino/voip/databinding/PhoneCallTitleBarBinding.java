/*
 * Binds the phone_call_title_bar layout. inflate builds the tree from the layout resource, and
 * bind resolves six child views by ID plus the RelativeLayout root. bind throws
 * NullPointerException with the resource name of the first ID it cannot find. Instances exist only
 * through bind and keep those views in final fields for direct access.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class PhoneCallTitleBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView callScreenCallState;

  @NonNull
  public final TextView callScreenConfParticipants;

  @NonNull
  public final ImageView callScreenContactButton;

  @NonNull
  public final TextView callScreenDisplayName;

  @NonNull
  public final TextView callScreenTimer;

  @NonNull
  public final LinearLayout callScreenTopBarLeftContainer;

  /**
   * Same object as the root returned by getRoot; bind assigns it from rootView without a lookup.
   */
  @NonNull
  public final RelativeLayout phoneCallScreenTopBarLayout;

  /**
   * Private; bind passes only views it has already found.
   */
  private PhoneCallTitleBarBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView callScreenCallState, @NonNull TextView callScreenConfParticipants,
      @NonNull ImageView callScreenContactButton, @NonNull TextView callScreenDisplayName,
      @NonNull TextView callScreenTimer, @NonNull LinearLayout callScreenTopBarLeftContainer,
      @NonNull RelativeLayout phoneCallScreenTopBarLayout) {
    this.rootView = rootView;
    this.callScreenCallState = callScreenCallState;
    this.callScreenConfParticipants = callScreenConfParticipants;
    this.callScreenContactButton = callScreenContactButton;
    this.callScreenDisplayName = callScreenDisplayName;
    this.callScreenTimer = callScreenTimer;
    this.callScreenTopBarLeftContainer = callScreenTopBarLeftContainer;
    this.phoneCallScreenTopBarLayout = phoneCallScreenTopBarLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneCallTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root is detached and has no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneCallTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root afterwards only if asked. A null parent with
    // attachToParent true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.phone_call_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneCallTitleBarBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and id is set before each one, so a failure reports the first
    // missing ID in that order. For example, if both call_screen_display_name and
    // call_screen_timer are absent, the display name is reported.
    missingId: {
      id = R.id.call_screen_call_state;
      TextView callScreenCallState = rootView.findViewById(id);
      if (callScreenCallState == null) {
        break missingId;
      }

      id = R.id.call_screen_conf_participants;
      TextView callScreenConfParticipants = rootView.findViewById(id);
      if (callScreenConfParticipants == null) {
        break missingId;
      }

      id = R.id.call_screen_contact_button;
      ImageView callScreenContactButton = rootView.findViewById(id);
      if (callScreenContactButton == null) {
        break missingId;
      }

      id = R.id.call_screen_display_name;
      TextView callScreenDisplayName = rootView.findViewById(id);
      if (callScreenDisplayName == null) {
        break missingId;
      }

      id = R.id.call_screen_timer;
      TextView callScreenTimer = rootView.findViewById(id);
      if (callScreenTimer == null) {
        break missingId;
      }

      id = R.id.call_screen_top_bar_left_container;
      LinearLayout callScreenTopBarLeftContainer = rootView.findViewById(id);
      if (callScreenTopBarLeftContainer == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a RelativeLayout; this runs only
      // after all six lookups succeed.
      RelativeLayout phoneCallScreenTopBarLayout = (RelativeLayout) rootView;

      return new PhoneCallTitleBarBinding((RelativeLayout) rootView, callScreenCallState,
          callScreenConfParticipants, callScreenContactButton, callScreenDisplayName,
          callScreenTimer, callScreenTopBarLeftContainer, phoneCallScreenTopBarLayout);
    }
    // Converts the failing numeric ID to its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
