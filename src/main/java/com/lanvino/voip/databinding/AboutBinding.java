/*
 * Wraps the about layout's root scroll view and four child views in one object, built by inflating
 * the layout or by binding an existing view. Both inflate overloads end in bind, which finds each
 * child by id and throws before construction if one is absent, so every field is set once and
 * non-null.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class AboutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Same object as rootView: the root itself is this view, so bind casts it instead of searching.
   */
  @NonNull
  public final ScrollView ScrollView01;

  @NonNull
  public final ImageView ivAboutLogo;

  @NonNull
  public final ImageView ivPoweredBy;

  @NonNull
  public final TextView tvAboutText;

  @NonNull
  public final TextView tvAboutText1;

  private AboutBinding(@NonNull ScrollView rootView, @NonNull ScrollView ScrollView01,
      @NonNull ImageView ivAboutLogo, @NonNull ImageView ivPoweredBy,
      @NonNull TextView tvAboutText, @NonNull TextView tvAboutText1) {
    this.rootView = rootView;
    this.ScrollView01 = ScrollView01;
    this.ivAboutLogo = ivAboutLogo;
    this.ivPoweredBy = ivPoweredBy;
    this.tvAboutText = tvAboutText;
    this.tvAboutText1 = tvAboutText1;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout attributes without a parent to size against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.about, parent, false);
    // The root is inflated detached and added here; passing true with a null parent throws from
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    missingId: {
      ScrollView ScrollView01 = (ScrollView) rootView;

      id = R.id.ivAboutLogo;
      ImageView ivAboutLogo = rootView.findViewById(id);
      if (ivAboutLogo == null) {
        break missingId;
      }

      id = R.id.ivPoweredBy;
      ImageView ivPoweredBy = rootView.findViewById(id);
      if (ivPoweredBy == null) {
        break missingId;
      }

      id = R.id.tvAboutText;
      TextView tvAboutText = rootView.findViewById(id);
      if (tvAboutText == null) {
        break missingId;
      }

      id = R.id.tvAboutText1;
      TextView tvAboutText1 = rootView.findViewById(id);
      if (tvAboutText1 == null) {
        break missingId;
      }

      return new AboutBinding((ScrollView) rootView, ScrollView01, ivAboutLogo, ivPoweredBy,
          tvAboutText, tvAboutText1);
    }
    // Reached only by a break, so id holds the failed lookup: if ivAboutLogo is found but
    // ivPoweredBy is not, the message names ivPoweredBy and later ids go unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
