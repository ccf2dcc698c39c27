/*
 * Wraps the views of the more_hda_screen_p layout. Both inflate overloads build the view tree and
 * hand its root to bind, which looks up four child views by id and stores them, with the
 * LinearLayout root, in final fields. Callers reach the views through the public fields, and
 * getRoot gives the top view to place on screen. bind also accepts a tree that is already
 * inflated, but it throws as soon as an id cannot be found, naming that id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class MoreHdaScreenPBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button moreHdaScreenConnectionButton;

  @NonNull
  public final ImageView moreHdaScreenHdaLogo;

  @NonNull
  public final ProgressBar moreHdaScreenProgressBar;

  @NonNull
  public final TextView moreHdaScreenStatusText;

  /**
   * Private, so instances only come from bind, which has already checked that none of the four
   * children is null.
   */
  private MoreHdaScreenPBinding(@NonNull LinearLayout rootView,
      @NonNull Button moreHdaScreenConnectionButton, @NonNull ImageView moreHdaScreenHdaLogo,
      @NonNull ProgressBar moreHdaScreenProgressBar, @NonNull TextView moreHdaScreenStatusText) {
    this.rootView = rootView;
    this.moreHdaScreenConnectionButton = moreHdaScreenConnectionButton;
    this.moreHdaScreenHdaLogo = moreHdaScreenHdaLogo;
    this.moreHdaScreenProgressBar = moreHdaScreenProgressBar;
    this.moreHdaScreenStatusText = moreHdaScreenStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreHdaScreenPBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreHdaScreenPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it. Attaching is always false
    // here so the inflater returns the layout's own root rather than the parent, and that root is
    // what bind needs. When attachToParent is true, parent must be non-null, since addView is
    // called on it.
    View root = inflater.inflate(R.layout.more_hda_screen_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreHdaScreenPBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.more_hda_screen_connection_button;
      Button moreHdaScreenConnectionButton = (Button) rootView.findViewById(id);
      if (moreHdaScreenConnectionButton == null) {
        break missingId;
      }

      id = R.id.more_hda_screen_hda_logo;
      ImageView moreHdaScreenHdaLogo = (ImageView) rootView.findViewById(id);
      if (moreHdaScreenHdaLogo == null) {
        break missingId;
      }

      id = R.id.more_hda_screen_progress_bar;
      ProgressBar moreHdaScreenProgressBar = (ProgressBar) rootView.findViewById(id);
      if (moreHdaScreenProgressBar == null) {
        break missingId;
      }

      id = R.id.more_hda_screen_status_text;
      TextView moreHdaScreenStatusText = (TextView) rootView.findViewById(id);
      if (moreHdaScreenStatusText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a tree whose top view is another type throws
      // ClassCastException even when all four children exist.
      return new MoreHdaScreenPBinding((LinearLayout) rootView, moreHdaScreenConnectionButton,
          moreHdaScreenHdaLogo, moreHdaScreenProgressBar, moreHdaScreenStatusText);
    }
    // Reached only after a break, so id holds the first lookup that returned null. For example, a
    // missing logo gives a name of the form package:id/more_hda_screen_hda_logo. Lookups run in
    // field order, so when several views are missing only the first is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
