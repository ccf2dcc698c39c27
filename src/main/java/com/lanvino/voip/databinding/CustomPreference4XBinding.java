/*
 * Binds the custom_preference_4_x layout to four typed fields, all found under framework ids
 * (icon, summary, title, widget_frame) rather than app ids. inflate builds the root detached,
 * optionally adds it to a parent, then calls bind. bind looks up the four ids in order, throws on
 * the first one absent, and casts the root to LinearLayout.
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

import com.lanvino.voip.R;

public final class CustomPreference4XBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  /**
   * Typed as LinearLayout, so a container of another class under android.R.id.widget_frame makes
   * bind fail with ClassCastException.
   */
  @NonNull
  public final LinearLayout widgetFrame;

  private CustomPreference4XBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView summary, @NonNull TextView title, @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.icon = icon;
    this.summary = summary;
    this.title = title;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPreference4XBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPreference4XBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given, it only supplies layout params here because attachToRoot is always
    // false. attachToParent decides whether addView runs.
    View root = inflater.inflate(R.layout.custom_preference_4_x, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPreference4XBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Example: a root holding icon, summary and title but no widget_frame passes the first three
      // checks. It then sets id to android.R.id.widget_frame and breaks, so that id is named in
      // the exception.
      id = android.R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = android.R.id.summary;
      TextView summary = rootView.findViewById(id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = rootView.findViewById(id);
      if (widgetFrame == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all four lookups succeed, so a missing view is
      // reported before a wrong root type.
      return new CustomPreference4XBinding((LinearLayout) rootView, icon, summary, title,
          widgetFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
