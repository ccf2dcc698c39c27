/*
 * Wraps an inflated ptt_debug_screen view tree in one object holding its LinearLayout root, the
 * dismiss Button and the debug TextView. Both inflate overloads end in bind. bind looks up each
 * view by id under the given root, then either returns a fully filled binding or throws, so no
 * field is ever left null.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

/**
 * Typed references to the views of ptt_debug_screen: the push-to-talk debug text and its dismiss button.
 */
public final class PttDebugScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button pttDebugScreenDismiss;

  @NonNull
  public final TextView pttDebugScreenText;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private PttDebugScreenBinding(@NonNull LinearLayout rootView,
      @NonNull Button pttDebugScreenDismiss, @NonNull TextView pttDebugScreenText) {
    this.rootView = rootView;
    this.pttDebugScreenDismiss = pttDebugScreenDismiss;
    this.pttDebugScreenText = pttDebugScreenText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttDebugScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttDebugScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are built for it. Attaching is always
    // done separately below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.ptt_debug_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttDebugScreenBinding bind(@NonNull View rootView) {
    // The first view that is not found ends the lookups and is named in the exception.
    int id;
    missingId: {
      id = R.id.ptt_debug_screen_dismiss;
      Button pttDebugScreenDismiss = rootView.findViewById(id);
      if (pttDebugScreenDismiss == null) {
        break missingId;
      }

      id = R.id.ptt_debug_screen_text;
      TextView pttDebugScreenText = rootView.findViewById(id);
      if (pttDebugScreenText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout, even after
      // both lookups succeed.
      return new PttDebugScreenBinding((LinearLayout) rootView, pttDebugScreenDismiss,
          pttDebugScreenText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
