/*
 * Binds the ptt_call_head_hangup layout, whose FrameLayout root doubles as the hangup container
 * and holds one MaterialButton. bind casts the root up front, then looks up the button and throws
 * naming its id if it is absent.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.google.android.material.button.MaterialButton;

public final class PttCallHeadHangupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same object as rootView, because both are set from the one root passed to bind.
   */
  @NonNull
  public final FrameLayout callHeadHangupContainer;

  @NonNull
  public final MaterialButton pttCallHeadHangupIcon;

  private PttCallHeadHangupBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout callHeadHangupContainer,
      @NonNull MaterialButton pttCallHeadHangupIcon) {
    this.rootView = rootView;
    this.callHeadHangupContainer = callHeadHangupContainer;
    this.pttCallHeadHangupIcon = pttCallHeadHangupIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttCallHeadHangupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttCallHeadHangupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ptt_call_head_hangup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttCallHeadHangupBinding bind(@NonNull View rootView) {
    // The root view itself is the hangup container.
    FrameLayout callHeadHangupContainer = (FrameLayout) rootView;

    // The FrameLayout cast above runs before any lookup, so a root of another type throws
    // ClassCastException before the button is searched. id then records the button's id for the
    // error path.
    int id;
    missingId: {
      id = R.id.ptt_call_head_hangup_icon;
      MaterialButton pttCallHeadHangupIcon = rootView.findViewById(id);
      if (pttCallHeadHangupIcon == null) {
        break missingId;
      }

      // The root is cast again here. It is the same object as callHeadHangupContainer, so the two
      // fields are identical.
      return new PttCallHeadHangupBinding((FrameLayout) rootView, callHeadHangupContainer,
          pttCallHeadHangupIcon);
    }
    // Only the button can be missing, so this message always names ptt_call_head_hangup_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
