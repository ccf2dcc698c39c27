/*
 * Binds the dialog_screen_title layout, a LinearLayout root with one TextView inside. inflate
 * creates the view tree and calls bind. bind looks up only the TextView, because the container
 * field is the root itself, and throws naming dialog_screen_title if it is absent.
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

public final class DialogScreenTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogScreenTitle;

  /**
   * The same LinearLayout that getRoot returns, not a separate child.
   */
  @NonNull
  public final LinearLayout dialogScreenTitleContainer;

  private DialogScreenTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogScreenTitle, @NonNull LinearLayout dialogScreenTitleContainer) {
    this.rootView = rootView;
    this.dialogScreenTitle = dialogScreenTitle;
    this.dialogScreenTitleContainer = dialogScreenTitleContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScreenTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScreenTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so bind receives the LinearLayout root.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_screen_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScreenTitleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dialog_screen_title;
      TextView dialogScreenTitle = rootView.findViewById(id);
      if (dialogScreenTitle == null) {
        break missingId;
      }

      // Cast, not looked up, because the root is the container. A non-LinearLayout root throws
      // ClassCastException instead of the missing-view error.
      LinearLayout dialogScreenTitleContainer = (LinearLayout) rootView;

      return new DialogScreenTitleBinding((LinearLayout) rootView, dialogScreenTitle,
          dialogScreenTitleContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
