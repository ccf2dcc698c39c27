/*
 * Binds the whats_new_content layout: inflate builds the view tree and passes it to bind, which
 * finds the single logo ImageView by ID and wraps it together with the LinearLayout root, failing
 * at once if the view is absent.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class WhatsNewContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView whatsNewLogo;

  private WhatsNewContentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView whatsNewLogo) {
    this.rootView = rootView;
    this.whatsNewLogo = whatsNewLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, so bind can
    // cast it. When attachToParent is true, parent must be non-null, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.whats_new_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.whats_new_logo;
      ImageView whatsNewLogo = rootView.findViewById(id);
      if (whatsNewLogo == null) {
        break missingId;
      }

      return new WhatsNewContentBinding((LinearLayout) rootView, whatsNewLogo);
    }
    // Reached only through the break, with id still holding the ID that was not found.
    // getResourceName turns it into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
