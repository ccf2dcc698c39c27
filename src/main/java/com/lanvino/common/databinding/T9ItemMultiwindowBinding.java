/*
 * Wraps the t9_item_multiwindow layout, whose root is a RelativeLayout holding an avatar image, a
 * name text, a presence-note text and a presence icon. inflate builds the tree unattached,
 * optionally adds it to a parent, and then calls bind. bind is also the entry point for a view
 * that is already inflated. bind requires the root itself to be a RelativeLayout and all four
 * children to be present. A missing child aborts with a NullPointerException carrying the resource
 * name of its id.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class T9ItemMultiwindowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView: bind casts the root once and stores it both here and in the
   * private field that getRoot returns.
   */
  @NonNull
  public final RelativeLayout t9ItemContentRoot;

  @NonNull
  public final CircleImageView t9ItemRelativeAvatar;

  @NonNull
  public final TextView t9ItemRelativeFirstName;

  @NonNull
  public final TextView t9ItemRelativeLastPresenceNote;

  @NonNull
  public final ImageView t9ItemRelativePresence;

  private T9ItemMultiwindowBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout t9ItemContentRoot, @NonNull CircleImageView t9ItemRelativeAvatar,
      @NonNull TextView t9ItemRelativeFirstName,
      @NonNull TextView t9ItemRelativeLastPresenceNote, @NonNull ImageView t9ItemRelativePresence) {
    this.rootView = rootView;
    this.t9ItemContentRoot = t9ItemContentRoot;
    this.t9ItemRelativeAvatar = t9ItemRelativeAvatar;
    this.t9ItemRelativeFirstName = t9ItemRelativeFirstName;
    this.t9ItemRelativeLastPresenceNote = t9ItemRelativeLastPresenceNote;
    this.t9ItemRelativePresence = t9ItemRelativePresence;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static T9ItemMultiwindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static T9ItemMultiwindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching below keeps the return value the item root instead of the
    // parent. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.t9_item_multiwindow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static T9ItemMultiwindowBinding bind(@NonNull View rootView) {
    // id holds the last looked-up id so a missing required view can be reported by name.
    int id;
    missingId: {
      // The root is cast, not looked up. A view of any other type therefore throws
      // ClassCastException before a single child lookup runs.
      RelativeLayout t9ItemContentRoot = (RelativeLayout) rootView;

      // Lookups follow field order, avatar first and presence icon last. When several are absent,
      // the earliest one is the id named in the exception.
      id = R.id.t9_item_relative_avatar;
      CircleImageView t9ItemRelativeAvatar = rootView.findViewById(id);
      if (t9ItemRelativeAvatar == null) {
        break missingId;
      }

      id = R.id.t9_item_relative_first_name;
      TextView t9ItemRelativeFirstName = rootView.findViewById(id);
      if (t9ItemRelativeFirstName == null) {
        break missingId;
      }

      id = R.id.t9_item_relative_last_presence_note;
      TextView t9ItemRelativeLastPresenceNote = rootView.findViewById(id);
      if (t9ItemRelativeLastPresenceNote == null) {
        break missingId;
      }

      id = R.id.t9_item_relative_presence;
      ImageView t9ItemRelativePresence = rootView.findViewById(id);
      if (t9ItemRelativePresence == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views; the second cast repeats the
      // one above and cannot fail here.
      return new T9ItemMultiwindowBinding((RelativeLayout) rootView, t9ItemContentRoot,
          t9ItemRelativeAvatar, t9ItemRelativeFirstName, t9ItemRelativeLastPresenceNote,
          t9ItemRelativePresence);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
