/*
 * Binds the unread bar layout, whose LinearLayout root holds a single message text view. Bind
 * looks up that one child directly and throws if it is missing. The inflate methods create the
 * tree and pass its root to bind.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ImMessageItemUnreadBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView imMessageItemMessageText;

  private ImMessageItemUnreadBarBinding(@NonNull LinearLayout rootView,
      @NonNull TextView imMessageItemMessageText) {
    this.rootView = rootView;
    this.imMessageItemMessageText = imMessageItemMessageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImMessageItemUnreadBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImMessageItemUnreadBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.im_message_item_unread_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImMessageItemUnreadBarBinding bind(@NonNull View rootView) {
    // With only one child there is no chain of lookups, so the missing-view check and exception
    // are inline.
    int id = R.id.im_message_item_message_text;
    TextView imMessageItemMessageText = rootView.findViewById(id);
    if (imMessageItemMessageText == null) {
      // The resource name puts the readable id in the error message instead of a number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the layout root to be a LinearLayout.
    return new ImMessageItemUnreadBarBinding((LinearLayout) rootView, imMessageItemMessageText);
  }
}
