/*
 * Binds the whats_new_explanation layout: a LinearLayout root holding an info TextView, a title
 * TextView and a ScrollView container. inflate builds the tree and hands it to bind, which
 * requires all three children by id and then calls the private constructor. If any child is
 * missing, bind throws NullPointerException naming the first absent id instead of returning a
 * partial binding.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class WhatsNewExplanationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView whatsNewInfo;

  @NonNull
  public final ScrollView whatsNewScrollContainer;

  @NonNull
  public final TextView whatsNewTitle;

  /**
   * Private, so instances exist only after bind has found all three views.
   */
  private WhatsNewExplanationBinding(@NonNull LinearLayout rootView, @NonNull TextView whatsNewInfo,
      @NonNull ScrollView whatsNewScrollContainer, @NonNull TextView whatsNewTitle) {
    this.rootView = rootView;
    this.whatsNewInfo = whatsNewInfo;
    this.whatsNewScrollContainer = whatsNewScrollContainer;
    this.whatsNewTitle = whatsNewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; attaching happens below by hand, which requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.whats_new_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewExplanationBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so an early break leaves it holding the id that was not found.
    missingId: {
      id = R.id.whats_new_info;
      TextView whatsNewInfo = rootView.findViewById(id);
      if (whatsNewInfo == null) {
        break missingId;
      }

      id = R.id.whats_new_scroll_container;
      ScrollView whatsNewScrollContainer = rootView.findViewById(id);
      if (whatsNewScrollContainer == null) {
        break missingId;
      }

      id = R.id.whats_new_title;
      TextView whatsNewTitle = rootView.findViewById(id);
      if (whatsNewTitle == null) {
        break missingId;
      }

      // The cast runs after every lookup succeeds; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new WhatsNewExplanationBinding((LinearLayout) rootView, whatsNewInfo,
          whatsNewScrollContainer, whatsNewTitle);
    }
    // Builds the message from the resource name of the missing id, e.g. one ending in
    // whats_new_scroll_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
