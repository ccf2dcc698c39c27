/*
 * Binds the toolbar_left layout, whose root is the custom Toolbar and which contains one Spinner.
 * inflate creates the view unattached, optionally adds it to a parent, and passes it to bind. bind
 * casts the root and requires the spinner to be present. If the spinner is missing, bind throws a
 * NullPointerException with the spinner id's resource name.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;

public final class ToolbarLeftBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * The same Toolbar instance as rootView; bind stores the cast root in both.
   */
  @NonNull
  public final Toolbar screenToolbarLeft;

  @NonNull
  public final Spinner screenToolbarLeftSpinner;

  private ToolbarLeftBinding(@NonNull Toolbar rootView, @NonNull Toolbar screenToolbarLeft,
      @NonNull Spinner screenToolbarLeftSpinner) {
    this.rootView = rootView;
    this.screenToolbarLeft = screenToolbarLeft;
    this.screenToolbarLeftSpinner = screenToolbarLeftSpinner;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is forced off here and done by addView below. A true attachToParent therefore
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarLeftBinding bind(@NonNull View rootView) {
    // id holds the last looked-up id so a missing required view can be reported by name.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not this Toolbar type throws ClassCastException
      // instead of the missing-view error.
      Toolbar screenToolbarLeft = (Toolbar) rootView;

      id = R.id.screen_toolbar_left_spinner;
      // findViewById searches the root and its descendants. A null result means no view with this
      // id exists anywhere in the tree.
      Spinner screenToolbarLeftSpinner = rootView.findViewById(id);
      if (screenToolbarLeftSpinner == null) {
        break missingId;
      }

      return new ToolbarLeftBinding((Toolbar) rootView, screenToolbarLeft,
          screenToolbarLeftSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
