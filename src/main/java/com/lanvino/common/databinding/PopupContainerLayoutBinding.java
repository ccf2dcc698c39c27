/*
 * Wraps the popup_container_layout, whose only bound view is its LinearLayout root. inflate builds
 * the layout and passes the root to bind, which does no id lookup at all. So bind can fail only on
 * a null root or a root of the wrong type.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PopupContainerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as the root, since bind assigns both from rootView.
   */
  @NonNull
  public final LinearLayout popupWindowContentViewContainer;

  private PopupContainerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout popupWindowContentViewContainer) {
    this.rootView = rootView;
    this.popupWindowContentViewContainer = popupWindowContentViewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupContainerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupContainerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_container_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupContainerLayoutBinding bind(@NonNull View rootView) {
    // With no lookup that could report a missing id, the only check is on the argument itself,
    // reported under the name rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout popupWindowContentViewContainer = (LinearLayout) rootView;

    return new PopupContainerLayoutBinding((LinearLayout) rootView,
        popupWindowContentViewContainer);
  }
}
