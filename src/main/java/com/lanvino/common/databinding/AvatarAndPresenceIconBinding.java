/*
 * Holds direct references to the three views of the avatar_and_presence_icon layout, so callers
 * look them up once instead of searching the tree again. Both inflate overloads end in bind, which
 * checks each required id in turn and either builds the holder or throws an exception naming the
 * first absent view. getRoot then returns the ConstraintLayout that the lookups started from.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class AvatarAndPresenceIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView avatarIcon;

  @NonNull
  public final ImageView bottomSpecificIcon;

  @NonNull
  public final ImageView presenceIcon;

  private AvatarAndPresenceIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView avatarIcon, @NonNull ImageView bottomSpecificIcon,
      @NonNull ImageView presenceIcon) {
    this.rootView = rootView;
    this.avatarIcon = avatarIcon;
    this.bottomSpecificIcon = bottomSpecificIcon;
    this.presenceIcon = presenceIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvatarAndPresenceIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvatarAndPresenceIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left false here and done by hand below, so when attachToParent is true the parent must not
    // be null.
    View root = inflater.inflate(R.layout.avatar_and_presence_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvatarAndPresenceIconBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block with id still set to the missing view's id, so
    // only a complete set of views reaches the return.
    missingId: {
      id = R.id.avatar_icon;
      CircleImageView avatarIcon = rootView.findViewById(id);
      if (avatarIcon == null) {
        break missingId;
      }

      id = R.id.bottom_specific_icon;
      ImageView bottomSpecificIcon = rootView.findViewById(id);
      if (bottomSpecificIcon == null) {
        break missingId;
      }

      id = R.id.presence_icon;
      ImageView presenceIcon = rootView.findViewById(id);
      if (presenceIcon == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with a ClassCastException.
      return new AvatarAndPresenceIconBinding((ConstraintLayout) rootView, avatarIcon,
          bottomSpecificIcon, presenceIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
