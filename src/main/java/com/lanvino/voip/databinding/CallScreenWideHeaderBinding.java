/*
 * Binds a header layout that holds two nested layouts, a call control panel and a call title bar,
 * each wrapped in its own binding. bind finds each nested root by id and hands it to that
 * binding's bind. The header field is simply the root itself.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class CallScreenWideHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a nested binding rather than a view, and the panel's own child views are reached through
   * it.
   */
  @NonNull
  public final TabletCallControlPanelBinding callControlPanel;

  /**
   * Refers to the same object as rootView, because bind assigns it without a lookup.
   */
  @NonNull
  public final LinearLayout callScreenHeader;

  @NonNull
  public final TabletCallTitleBarBinding callTitleBar;

  private CallScreenWideHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TabletCallControlPanelBinding callControlPanel,
      @NonNull LinearLayout callScreenHeader, @NonNull TabletCallTitleBarBinding callTitleBar) {
    this.rootView = rootView;
    this.callControlPanel = callControlPanel;
    this.callScreenHeader = callScreenHeader;
    this.callTitleBar = callTitleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallScreenWideHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallScreenWideHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.call_screen_wide_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallScreenWideHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      id = R.id.call_control_panel;
      // Looked up as a plain View and handed unchanged to the nested binding's bind.
      View callControlPanel = rootView.findViewById(id);
      if (callControlPanel == null) {
        break missingId;
      }
      // Delegates to the nested binding's bind, which works only within the subtree found above.
      TabletCallControlPanelBinding binding_callControlPanel = TabletCallControlPanelBinding.bind(callControlPanel);

      // No id check is needed here: the header is rootView itself and cannot be missing.
      LinearLayout callScreenHeader = (LinearLayout) rootView;

      id = R.id.call_title_bar;
      View callTitleBar = rootView.findViewById(id);
      if (callTitleBar == null) {
        break missingId;
      }
      TabletCallTitleBarBinding binding_callTitleBar = TabletCallTitleBarBinding.bind(callTitleBar);

      // rootView is passed twice, so getRoot() and callScreenHeader return the same LinearLayout.
      return new CallScreenWideHeaderBinding((LinearLayout) rootView,
          binding_callControlPanel, callScreenHeader, binding_callTitleBar);
    }
    // id holds whichever nested root was not found first, the control panel or the title bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
