/*
 * Holds the progress bar and the CpcWebView of the onboarding_web_view_screen layout under a
 * RelativeLayout root. Both inflate overloads inflate the layout and pass its root to bind. bind
 * looks the two views up by id, casting each to its declared type, and throws a
 * NullPointerException naming the id of whichever is absent.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.ui.webview.CpcWebView;

public final class OnboardingWebViewScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar onboardingWebViewScreenProgressBar;

  @NonNull
  public final CpcWebView onboardingWebViewScreenWebView;

  private OnboardingWebViewScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar onboardingWebViewScreenProgressBar,
      @NonNull CpcWebView onboardingWebViewScreenWebView) {
    this.rootView = rootView;
    this.onboardingWebViewScreenProgressBar = onboardingWebViewScreenProgressBar;
    this.onboardingWebViewScreenWebView = onboardingWebViewScreenWebView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingWebViewScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingWebViewScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself, and parent only
    // lends layout params. Callers passing attachToParent true must give a non-null parent.
    View root = inflater.inflate(R.layout.onboarding_web_view_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingWebViewScreenBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.onboarding_web_view_screen_progress_bar;
      ProgressBar onboardingWebViewScreenProgressBar = (ProgressBar) rootView.findViewById(id);
      if (onboardingWebViewScreenProgressBar == null) {
        break missingId;
      }

      id = R.id.onboarding_web_view_screen_web_view;
      // The found view must be a CpcWebView, or the cast throws ClassCastException instead of the
      // missing-view exception.
      CpcWebView onboardingWebViewScreenWebView = (CpcWebView) rootView.findViewById(id);
      if (onboardingWebViewScreenWebView == null) {
        break missingId;
      }

      return new OnboardingWebViewScreenBinding((RelativeLayout) rootView,
          onboardingWebViewScreenProgressBar, onboardingWebViewScreenWebView);
    }
    // id still holds the failed lookup. If the web view is absent while the progress bar was
    // found, the message names onboarding_web_view_screen_web_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
