/*
 * Binds the t9_item_relative layout: a RelativeLayout root with an avatar, a first-name text, a
 * last-presence-note text and a presence icon. Its public fields match those of the multiwindow
 * item. inflate creates the tree without attaching it, optionally adds it to the given parent, and
 * passes it to bind. bind casts the root, then looks up each child by id. It builds the binding
 * only if every lookup succeeds; otherwise it throws a NullPointerException naming the first
 * missing id.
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

public final class T9ItemRelativeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the root itself, not a child. bind assigns the cast root view both here and to
   * rootView.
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

  private T9ItemRelativeBinding(@NonNull RelativeLayout rootView,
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
  public static T9ItemRelativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static T9ItemRelativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment off means parent contributes only layout parameters. When
    // attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.t9_item_relative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static T9ItemRelativeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up id so a missing required view can be reported by name.
    int id;
    missingId: {
      // Throws ClassCastException if the inflated or passed-in root is not a RelativeLayout; no
      // child lookup is attempted in that case.
      RelativeLayout t9ItemContentRoot = (RelativeLayout) rootView;

      // Checked in field order. For example, if the avatar is present but the first-name text is
      // absent, id holds t9_item_relative_first_name when the block is left.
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

      return new T9ItemRelativeBinding((RelativeLayout) rootView, t9ItemContentRoot,
          t9ItemRelativeAvatar, t9ItemRelativeFirstName, t9ItemRelativeLastPresenceNote,
          t9ItemRelativePresence);
    }
    // Reached only through a break, so id always names the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
