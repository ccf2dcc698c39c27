/*
 * Binds the webview_screen layout: a ConstraintLayout root with a WebView, a no-connection panel
 * of type LinearLayoutCompat, a retry Button, an error-description TextView and an included
 * toolbar. bind checks each child by id in order and wraps the toolbar view in its own
 * ToolbarLeftBinding before the later lookups. Only after all checks pass does it build the
 * instance, so the toolbar field exposes a nested binding rather than a raw view. inflate is a
 * thin wrapper that builds the tree and calls bind.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class WebviewScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat noInternetConnectionView;

  @NonNull
  public final Button retryButton;

  /**
   * A nested binding, not a view; reach the toolbar's own children through it.
   */
  @NonNull
  public final ToolbarLeftBinding screenToolbarLeft;

  @NonNull
  public final TextView webViewErrorDesc;

  @NonNull
  public final WebView webviewScreenMainWebview;

  /**
   * Private, so bind is the only caller and every argument has been null-checked first.
   */
  private WebviewScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat noInternetConnectionView, @NonNull Button retryButton,
      @NonNull ToolbarLeftBinding screenToolbarLeft, @NonNull TextView webViewErrorDesc,
      @NonNull WebView webviewScreenMainWebview) {
    this.rootView = rootView;
    this.noInternetConnectionView = noInternetConnectionView;
    this.retryButton = retryButton;
    this.screenToolbarLeft = screenToolbarLeft;
    this.webViewErrorDesc = webViewErrorDesc;
    this.webviewScreenMainWebview = webviewScreenMainWebview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind receives this layout's root; the parent, if any, only
    // supplies layout params, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.webview_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so on an early break id names the missing view for the message
    // after the block.
    missingId: {
      id = R.id.no_internet_connection_view;
      LinearLayoutCompat noInternetConnectionView = rootView.findViewById(id);
      if (noInternetConnectionView == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      // Held as a plain View because it is only passed on to ToolbarLeftBinding.bind, not stored.
      View screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }
      // Runs before the web_view_error_desc and webview_screen_main_webview lookups, so anything
      // thrown while binding the toolbar surfaces before those two views are checked.
      ToolbarLeftBinding binding_screenToolbarLeft = ToolbarLeftBinding.bind(screenToolbarLeft);

      id = R.id.web_view_error_desc;
      TextView webViewErrorDesc = rootView.findViewById(id);
      if (webViewErrorDesc == null) {
        break missingId;
      }

      id = R.id.webview_screen_main_webview;
      WebView webviewScreenMainWebview = rootView.findViewById(id);
      if (webviewScreenMainWebview == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last; a root of another type throws ClassCastException
      // here.
      return new WebviewScreenBinding((ConstraintLayout) rootView, noInternetConnectionView,
          retryButton, binding_screenToolbarLeft, webViewErrorDesc, webviewScreenMainWebview);
    }
    // The message carries the resource name of the absent view in package:id/entry form, e.g. one
    // ending in retry_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
