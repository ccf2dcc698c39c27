/*
 * Binds the whats_new_layout screen, exposing its indicator row, next button, ViewPager and
 * skip-all text alongside the LinearLayout root. inflate builds the tree and hands it to bind.
 * bind looks up each child by ID in a fixed order and creates the binding only when all four are
 * found; otherwise it throws, naming the first view that was not found.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.lanvino.voip.R;

public final class WhatsNewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout whatsNewIndicator;

  @NonNull
  public final ImageView whatsNewNext;

  @NonNull
  public final ViewPager whatsNewPager;

  @NonNull
  public final TextView whatsNewSkipAll;

  private WhatsNewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout whatsNewIndicator, @NonNull ImageView whatsNewNext,
      @NonNull ViewPager whatsNewPager, @NonNull TextView whatsNewSkipAll) {
    this.rootView = rootView;
    this.whatsNewIndicator = whatsNewIndicator;
    this.whatsNewNext = whatsNewNext;
    this.whatsNewPager = whatsNewPager;
    this.whatsNewSkipAll = whatsNewSkipAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as this layout's root, not the parent, which the cast in bind
    // relies on.
    View root = inflater.inflate(R.layout.whats_new_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup skip the constructor. Because id keeps the last ID
    // tried, the error names the first missing view: for example, a layout without whats_new_next
    // fails right after the indicator check passes.
    missingId: {
      id = R.id.whats_new_indicator;
      LinearLayout whatsNewIndicator = rootView.findViewById(id);
      if (whatsNewIndicator == null) {
        break missingId;
      }

      id = R.id.whats_new_next;
      ImageView whatsNewNext = rootView.findViewById(id);
      if (whatsNewNext == null) {
        break missingId;
      }

      id = R.id.whats_new_pager;
      ViewPager whatsNewPager = rootView.findViewById(id);
      if (whatsNewPager == null) {
        break missingId;
      }

      id = R.id.whats_new_skip_all;
      TextView whatsNewSkipAll = rootView.findViewById(id);
      if (whatsNewSkipAll == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. Any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new WhatsNewLayoutBinding((LinearLayout) rootView, whatsNewIndicator, whatsNewNext,
          whatsNewPager, whatsNewSkipAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
