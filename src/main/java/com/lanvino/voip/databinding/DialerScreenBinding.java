/*
 * Holds typed references to the views of the dialer_screen layout so callers do not repeat id
 * lookups. Either inflate method builds the view tree and passes it to bind. bind finds each
 * required child by id and wraps the toolbar, grid and recycler sub-layouts in their own bindings.
 * It fails with a NullPointerException naming the first id it cannot find. getRoot returns the
 * same view that bind received.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class DialerScreenBinding implements ViewBinding {
  /**
   * The view passed to bind, returned by getRoot; dialerRoot holds the same object.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final DialerToolbarBinding dialerActionBar;

  @NonNull
  public final FloatingActionButton dialerFab;

  @NonNull
  public final DialerGridBinding dialerGridPanel;

  /**
   * Not looked up by id: bind stores the root view here as well, so this is always the object
   * getRoot() returns.
   */
  @NonNull
  public final View dialerRoot;

  @NonNull
  public final DialerScreenRecyclerLayoutBinding dialerScreenRecyclerLayout;

  /**
   * Looked up with no null check, so this is null whenever the inflated layout has no view with
   * this id; test it before use.
   */
  @Nullable
  public final ImageView dialerSuggestionBackground;

  private DialerScreenBinding(@NonNull View rootView,
      @NonNull DialerToolbarBinding dialerActionBar, @NonNull FloatingActionButton dialerFab,
      @NonNull DialerGridBinding dialerGridPanel, @NonNull View dialerRoot,
      @NonNull DialerScreenRecyclerLayoutBinding dialerScreenRecyclerLayout,
      @Nullable ImageView dialerSuggestionBackground) {
    this.rootView = rootView;
    this.dialerActionBar = dialerActionBar;
    this.dialerFab = dialerFab;
    this.dialerGridPanel = dialerGridPanel;
    this.dialerRoot = dialerRoot;
    this.dialerScreenRecyclerLayout = dialerScreenRecyclerLayout;
    this.dialerSuggestionBackground = dialerSuggestionBackground;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets a non-null parent supply layout parameters without adding the
    // view; attaching is done separately below.
    View root = inflater.inflate(R.layout.dialer_screen, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialerScreenBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id set for the error below.
    int id;
    // Each lookup sets id before searching, so after a break id still names the view that was
    // absent; for example, if dialer_action_bar is found but dialer_fab is not, id is left at
    // R.id.dialer_fab.
    missingId: {
      id = R.id.dialer_action_bar;
      View dialerActionBar = rootView.findViewById(id);
      if (dialerActionBar == null) {
        break missingId;
      }
      // The nested bind checks the toolbar's own children and throws its own NullPointerException
      // for them, so such a failure never reaches the message built below.
      DialerToolbarBinding binding_dialerActionBar = DialerToolbarBinding.bind(dialerActionBar);

      id = R.id.dialer_fab;
      FloatingActionButton dialerFab = rootView.findViewById(id);
      if (dialerFab == null) {
        break missingId;
      }

      id = R.id.dialer_grid_panel;
      View dialerGridPanel = rootView.findViewById(id);
      if (dialerGridPanel == null) {
        break missingId;
      }
      DialerGridBinding binding_dialerGridPanel = DialerGridBinding.bind(dialerGridPanel);

      id = R.id.dialer_screen_recycler_layout;
      View dialerScreenRecyclerLayout = rootView.findViewById(id);
      if (dialerScreenRecyclerLayout == null) {
        break missingId;
      }
      DialerScreenRecyclerLayoutBinding binding_dialerScreenRecyclerLayout = DialerScreenRecyclerLayoutBinding.bind(dialerScreenRecyclerLayout);

      // Optional view: no id assignment and no break, so its absence never raises the missing-view
      // error.
      ImageView dialerSuggestionBackground = rootView.findViewById(R.id.dialer_suggestion_background);

      // rootView is passed twice, once as the root and once as dialerRoot.
      return new DialerScreenBinding(rootView, binding_dialerActionBar, dialerFab,
          binding_dialerGridPanel, rootView, binding_dialerScreenRecyclerLayout,
          dialerSuggestionBackground);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
