/*
 * Binds the add-buddy form: a LinearLayout root with display name and username text fields and a
 * progress bar. inflate builds the tree and defers to bind, which checks the three ids in display
 * name, progress, username order and constructs the binding only when all resolve, throwing with
 * the first missing id otherwise.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class AddXmppBuddyScreenPBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like the other public fields, final and assigned once in the constructor, so the reference
   * stays fixed for the binding's lifetime.
   */
  @NonNull
  public final EditText addXmppBuddyDisplaynameField;

  @NonNull
  public final ProgressBar addXmppBuddyProgress;

  @NonNull
  public final EditText addXmppBuddyUsernameField;

  private AddXmppBuddyScreenPBinding(@NonNull LinearLayout rootView,
      @NonNull EditText addXmppBuddyDisplaynameField, @NonNull ProgressBar addXmppBuddyProgress,
      @NonNull EditText addXmppBuddyUsernameField) {
    this.rootView = rootView;
    this.addXmppBuddyDisplaynameField = addXmppBuddyDisplaynameField;
    this.addXmppBuddyProgress = addXmppBuddyProgress;
    this.addXmppBuddyUsernameField = addXmppBuddyUsernameField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddXmppBuddyScreenPBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddXmppBuddyScreenPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_xmpp_buddy_screen_p, parent, false);
    // Adding after inflation attaches the view just as inflating attached would, but keeps the
    // returned root as the inflated view rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddXmppBuddyScreenPBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.add_xmpp_buddy_displayname_field;
      EditText addXmppBuddyDisplaynameField = rootView.findViewById(id);
      if (addXmppBuddyDisplaynameField == null) {
        break missingId;
      }

      id = R.id.add_xmpp_buddy_progress;
      ProgressBar addXmppBuddyProgress = rootView.findViewById(id);
      if (addXmppBuddyProgress == null) {
        break missingId;
      }

      id = R.id.add_xmpp_buddy_username_field;
      // If both the progress bar and username field are absent, the error names the progress bar,
      // since it is checked first.
      EditText addXmppBuddyUsernameField = rootView.findViewById(id);
      if (addXmppBuddyUsernameField == null) {
        break missingId;
      }

      // Casting assumes the root is a LinearLayout; otherwise ClassCastException is thrown after
      // all three lookups succeed.
      return new AddXmppBuddyScreenPBinding((LinearLayout) rootView, addXmppBuddyDisplaynameField,
          addXmppBuddyProgress, addXmppBuddyUsernameField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
