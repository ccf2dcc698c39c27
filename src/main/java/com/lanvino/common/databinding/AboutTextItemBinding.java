/*
 * Gives typed access to the views of the about_text_item layout, whose root is a FrameLayout
 * holding one TextView. Both inflate overloads build the tree from the layout resource and pass
 * its root to bind. bind looks the TextView up by id and throws if it is absent; otherwise it
 * returns a holder of final fields whose getRoot returns that same root.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class AboutTextItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView aboutItemId;

  private AboutTextItemBinding(@NonNull FrameLayout rootView, @NonNull TextView aboutItemId) {
    this.rootView = rootView;
    this.aboutItemId = aboutItemId;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the parent supply layout parameters, and the
    // returned view stays the layout root. Attaching is done by hand below, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.about_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutTextItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.about_item_id;
      TextView aboutItemId = rootView.findViewById(id);
      if (aboutItemId == null) {
        break missingId;
      }

      return new AboutTextItemBinding((FrameLayout) rootView, aboutItemId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
