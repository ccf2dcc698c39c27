/*
 * Binds the tablet_call_title_bar layout: display name, call state and timer texts, an up arrow
 * with its indicator view, and a contact button. bind finds the six children by ID in order,
 * throws a NullPointerException naming the first absent one, and otherwise wraps them. The root is
 * kept as a plain View and is also exposed as callScreenTopBarLayout, so bind never casts and
 * accepts a root of any type.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class TabletCallTitleBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView callScreenArrowUp;

  /**
   * Typed as plain View, so any view class carrying this ID satisfies the lookup; only its absence
   * fails.
   */
  @NonNull
  public final View callScreenArrowUpIndicator;

  @NonNull
  public final TextView callScreenCallState;

  @NonNull
  public final ImageView callScreenContactButton;

  @NonNull
  public final TextView callScreenDisplayName;

  @NonNull
  public final TextView callScreenTimer;

  /**
   * Same object as rootView, assigned from the root rather than found by ID.
   */
  @NonNull
  public final View callScreenTopBarLayout;

  /**
   * Private, so instances come only from bind, after all six children were found.
   */
  private TabletCallTitleBarBinding(@NonNull View rootView, @NonNull ImageView callScreenArrowUp,
      @NonNull View callScreenArrowUpIndicator, @NonNull TextView callScreenCallState,
      @NonNull ImageView callScreenContactButton, @NonNull TextView callScreenDisplayName,
      @NonNull TextView callScreenTimer, @NonNull View callScreenTopBarLayout) {
    this.rootView = rootView;
    this.callScreenArrowUp = callScreenArrowUp;
    this.callScreenArrowUpIndicator = callScreenArrowUpIndicator;
    this.callScreenCallState = callScreenCallState;
    this.callScreenContactButton = callScreenContactButton;
    this.callScreenDisplayName = callScreenDisplayName;
    this.callScreenTimer = callScreenTimer;
    this.callScreenTopBarLayout = callScreenTopBarLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletCallTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabletCallTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's LayoutParams here; attaching happens below. With
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.tablet_call_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabletCallTitleBarBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each lookup sets id first, so the break carries the failing ID out. For example, if
    // call_screen_contact_button is missing, the arrow, indicator and call state are found, id
    // holds the contact button's ID, and the display name and timer are never searched.
    missingId: {
      id = R.id.call_screen_arrow_up;
      ImageView callScreenArrowUp = rootView.findViewById(id);
      if (callScreenArrowUp == null) {
        break missingId;
      }

      id = R.id.call_screen_arrow_up_indicator;
      View callScreenArrowUpIndicator = rootView.findViewById(id);
      if (callScreenArrowUpIndicator == null) {
        break missingId;
      }

      id = R.id.call_screen_call_state;
      // The generic findViewById casts on assignment, so a view with this ID that is not a
      // TextView throws ClassCastException instead of being treated as missing.
      TextView callScreenCallState = rootView.findViewById(id);
      if (callScreenCallState == null) {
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

      // The root itself serves as the top bar layout. There is no ID lookup or cast, so this step
      // cannot fail.
      View callScreenTopBarLayout = rootView;

      return new TabletCallTitleBarBinding(rootView, callScreenArrowUp, callScreenArrowUpIndicator,
          callScreenCallState, callScreenContactButton, callScreenDisplayName, callScreenTimer,
          callScreenTopBarLayout);
    }
    // getResourceName expands the ID left in id into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
