/*
 * Binds the update_emergency_web_view_screen layout: a RelativeLayout root that must contain a
 * CpcWebView. inflate creates the tree unattached, optionally adds it to a parent, and hands it to
 * bind. bind finds the web view by id before casting the root. If the web view is absent, bind
 * throws a NullPointerException naming its id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.ui.webview.CpcWebView;

public final class UpdateEmergencyWebViewScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CpcWebView updateEmergencyWebViewScreenWebView;

  private UpdateEmergencyWebViewScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull CpcWebView updateEmergencyWebViewScreenWebView) {
    this.rootView = rootView;
    this.updateEmergencyWebViewScreenWebView = updateEmergencyWebViewScreenWebView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateEmergencyWebViewScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateEmergencyWebViewScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The separate addView keeps the returned view the RelativeLayout
    // root, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.update_emergency_web_view_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateEmergencyWebViewScreenBinding bind(@NonNull View rootView) {
    // id holds the last looked-up id so a missing required view can be reported by name.
    int id;
    missingId: {
      id = R.id.update_emergency_web_view_screen_web_view;
      // findViewById checks the root and all descendants, so the web view may sit at any depth
      // below the root.
      CpcWebView updateEmergencyWebViewScreenWebView = rootView.findViewById(id);
      if (updateEmergencyWebViewScreenWebView == null) {
        break missingId;
      }

      // The root cast comes after the lookup. A root that is not a RelativeLayout but contains the
      // web view fails here with ClassCastException.
      return new UpdateEmergencyWebViewScreenBinding((RelativeLayout) rootView,
          updateEmergencyWebViewScreenWebView);
    }
    // Reached only when the web view lookup failed. The message names
    // update_emergency_web_view_screen_web_view by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
