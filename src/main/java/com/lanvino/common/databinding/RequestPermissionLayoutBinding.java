/*
 * Gives typed access to the permission request layout: a LinearLayout root holding a required
 * Button and a required TextView. The inflate methods inflate the layout and defer to bind. bind
 * checks the button first, then the text, and throws a NullPointerException naming the first view
 * it cannot find.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class RequestPermissionLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button requestPermissionLayoutButton;

  @NonNull
  public final TextView requestPermissionLayoutText;

  private RequestPermissionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button requestPermissionLayoutButton,
      @NonNull TextView requestPermissionLayoutText) {
    this.rootView = rootView;
    this.requestPermissionLayoutButton = requestPermissionLayoutButton;
    this.requestPermissionLayoutText = requestPermissionLayoutText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind receives the layout root. The parent is only
    // added to when attachToParent is true, and it must then be non-null.
    View root = inflater.inflate(R.layout.request_permission_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestPermissionLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // The order fixes which id is reported. If both the button and the text are absent, id still
      // holds R.id.request_permission_layout_button when the block is left, so only the button is
      // named.
      id = R.id.request_permission_layout_button;
      Button requestPermissionLayoutButton = rootView.findViewById(id);
      if (requestPermissionLayoutButton == null) {
        break missingId;
      }

      id = R.id.request_permission_layout_text;
      TextView requestPermissionLayoutText = rootView.findViewById(id);
      if (requestPermissionLayoutText == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast requires the view given to bind to be the
      // LinearLayout root.
      return new RequestPermissionLayoutBinding((LinearLayout) rootView,
          requestPermissionLayoutButton, requestPermissionLayoutText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
