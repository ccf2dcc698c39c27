/*
 * Binds the eula layout: a FrameLayout root holding a TextView, a ScrollView and a WebView, all
 * required. inflate creates the tree and calls bind. bind resolves the three ids in order and
 * throws a NullPointerException naming the first one absent.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class EulaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView eulaMessage;

  @NonNull
  public final ScrollView eulaScrollContainer;

  /**
   * Required like the other two, so a layout with the text view but no WebView under this id fails
   * to bind.
   */
  @NonNull
  public final WebView eulaWebMessage;

  private EulaBinding(@NonNull FrameLayout rootView, @NonNull TextView eulaMessage,
      @NonNull ScrollView eulaScrollContainer, @NonNull WebView eulaWebMessage) {
    this.rootView = rootView;
    this.eulaMessage = eulaMessage;
    this.eulaScrollContainer = eulaScrollContainer;
    this.eulaWebMessage = eulaWebMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EulaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EulaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, supplies only layout parameters; the view is attached separately
    // below.
    View root = inflater.inflate(R.layout.eula, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EulaBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id set for the error below.
    int id;
    // Lookup order is eula_message, eula_scroll_container, eula_web_message, and only the first
    // missing one is reported.
    missingId: {
      id = R.id.eula_message;
      TextView eulaMessage = rootView.findViewById(id);
      if (eulaMessage == null) {
        break missingId;
      }

      id = R.id.eula_scroll_container;
      ScrollView eulaScrollContainer = rootView.findViewById(id);
      if (eulaScrollContainer == null) {
        break missingId;
      }

      id = R.id.eula_web_message;
      WebView eulaWebMessage = rootView.findViewById(id);
      if (eulaWebMessage == null) {
        break missingId;
      }

      // The cast to FrameLayout runs only after all three children are found, so a wrong root type
      // gives a ClassCastException.
      return new EulaBinding((FrameLayout) rootView, eulaMessage, eulaScrollContainer, eulaWebMessage);
    }
    // Reached only through a break, with id still set to the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
