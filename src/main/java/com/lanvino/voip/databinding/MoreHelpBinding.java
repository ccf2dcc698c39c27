/*
 * Binds the more_help layout, rooted at a RelativeLayout, to five Button fields and one TextView
 * field. inflate creates the tree and passes its root to bind. bind searches for six ids in a
 * fixed order and throws a NullPointerException naming the first one it cannot find. Field names
 * drop the underscores and mixed capitals of the ids: btnAccount_help is held in btnAccountHelp,
 * and tvTextBefore_HelpScreen in tvTextBeforeHelpScreen. To find a field's view in the layout,
 * search by the id spelling.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class MoreHelpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAccountHelp;

  @NonNull
  public final Button btnAdvancedHelp;

  @NonNull
  public final Button btnCallsHelp;

  @NonNull
  public final Button btnPreferencesHelp;

  @NonNull
  public final Button btnTroubleHelp;

  @NonNull
  public final TextView tvTextBeforeHelpScreen;

  /**
   * Private, so bind is the only creator. The five Button parameters sit next to each other with
   * the same type, so swapping two of them in bind would compile and misroute the fields.
   */
  private MoreHelpBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAccountHelp,
      @NonNull Button btnAdvancedHelp, @NonNull Button btnCallsHelp,
      @NonNull Button btnPreferencesHelp, @NonNull Button btnTroubleHelp,
      @NonNull TextView tvTextBeforeHelpScreen) {
    this.rootView = rootView;
    this.btnAccountHelp = btnAccountHelp;
    this.btnAdvancedHelp = btnAdvancedHelp;
    this.btnCallsHelp = btnCallsHelp;
    this.btnPreferencesHelp = btnPreferencesHelp;
    this.btnTroubleHelp = btnTroubleHelp;
    this.tvTextBeforeHelpScreen = tvTextBeforeHelpScreen;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here. The attach, if requested, is a separate addView
    // call that needs parent to be non-null.
    View root = inflater.inflate(R.layout.more_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreHelpBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // This is the first id checked. If several ids are missing, the message names only the
      // earliest in this sequence.
      id = R.id.btnAccount_help;
      Button btnAccountHelp = rootView.findViewById(R.id.btnAccount_help);
      if (btnAccountHelp == null) {
        break missingId;
      }

      id = R.id.btnAdvanced_help;
      Button btnAdvancedHelp = rootView.findViewById(R.id.btnAdvanced_help);
      if (btnAdvancedHelp == null) {
        break missingId;
      }

      id = R.id.btnCalls_help;
      Button btnCallsHelp = rootView.findViewById(R.id.btnCalls_help);
      if (btnCallsHelp == null) {
        break missingId;
      }

      id = R.id.btnPreferences_help;
      Button btnPreferencesHelp = rootView.findViewById(R.id.btnPreferences_help);
      if (btnPreferencesHelp == null) {
        break missingId;
      }

      id = R.id.btnTrouble_help;
      Button btnTroubleHelp = rootView.findViewById(R.id.btnTrouble_help);
      if (btnTroubleHelp == null) {
        break missingId;
      }

      // This is the only TextView lookup. A view with this id of another class raises
      // ClassCastException from the implicit cast.
      id = R.id.tvTextBefore_HelpScreen;
      TextView tvTextBeforeHelpScreen = rootView.findViewById(R.id.tvTextBefore_HelpScreen);
      if (tvTextBeforeHelpScreen == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all six lookups succeed. The argument order must
      // follow the constructor, because the buttons cannot be told apart by type.
      return new MoreHelpBinding((RelativeLayout) rootView, btnAccountHelp, btnAdvancedHelp,
          btnCallsHelp, btnPreferencesHelp, btnTroubleHelp, tvTextBeforeHelpScreen);
    }
    // Reached only through break, with id set to the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
