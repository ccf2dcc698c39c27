/*
 * Binds the contact_presence_select_screen layout: a LinearLayout holding a list of options and an
 * included dialog title, whose views are wrapped in their own DialogScreenTitleBinding. Inflating
 * always ends in bind. bind checks the list and then the title container, builds the nested title
 * binding, and only then returns the holder; a missing view raises a NullPointerException naming
 * its id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ContactPresenceSelectScreenBinding implements ViewBinding {
  /**
   * Screen root. bind casts to LinearLayout, so the layout must start with one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView contactPresenceSelectScreenRecycler;

  /**
   * Holds the nested title binding rather than the container view, so title views are reached
   * through its fields.
   */
  @NonNull
  public final DialogScreenTitleBinding dialogScreenTitleContainer;

  private ContactPresenceSelectScreenBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView contactPresenceSelectScreenRecycler,
      @NonNull DialogScreenTitleBinding dialogScreenTitleContainer) {
    this.rootView = rootView;
    this.contactPresenceSelectScreenRecycler = contactPresenceSelectScreenRecycler;
    this.dialogScreenTitleContainer = dialogScreenTitleContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactPresenceSelectScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the screen starts standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactPresenceSelectScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so bind gets the screen root itself. parent, if given, only
    // contributes layout params.
    View root = inflater.inflate(R.layout.contact_presence_select_screen, parent, false);
    if (attachToParent) {
      // Attaching requires the caller to pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactPresenceSelectScreenBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.contact_presence_select_screen_recycler;
      RecyclerView contactPresenceSelectScreenRecycler = rootView.findViewById(id);
      if (contactPresenceSelectScreenRecycler == null) {
        break missingId;
      }

      // The title container is checked after the list. If both are missing, the list's id is
      // reported.
      id = R.id.dialog_screen_title_container;
      View dialogScreenTitleContainer = rootView.findViewById(id);
      if (dialogScreenTitleContainer == null) {
        break missingId;
      }
      // Wrapping runs only after both lookups succeeded. Any exception thrown by
      // DialogScreenTitleBinding.bind leaves this method uncaught.
      DialogScreenTitleBinding binding_dialogScreenTitleContainer = DialogScreenTitleBinding.bind(dialogScreenTitleContainer);

      // The root must be a LinearLayout here, or this cast throws ClassCastException.
      return new ContactPresenceSelectScreenBinding((LinearLayout) rootView,
          contactPresenceSelectScreenRecycler, binding_dialogScreenTitleContainer);
    }
    // Resolves the failed lookup's id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
