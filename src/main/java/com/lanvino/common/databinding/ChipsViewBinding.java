/*
 * Holds typed references to one chip's views from the chips_view layout: close, error and person
 * icons, a circular avatar inside its container, and a name label. Each inflate path ends in bind.
 * bind fetches the six views under the root in a fixed order and builds the holder only when all
 * are present; otherwise it throws with the first absent id.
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

public final class ChipsViewBinding implements ViewBinding {
  /**
   * The chip's root. bind casts to RelativeLayout, so the layout must start with one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivChClose;

  @NonNull
  public final ImageView ivChError;

  @NonNull
  public final ImageView ivChPerson;

  @NonNull
  public final CircleImageView riChAvatar;

  /**
   * Container around the avatar. It is looked up separately from riChAvatar, so both ids must
   * exist under the root.
   */
  @NonNull
  public final RelativeLayout rlChAvatar;

  @NonNull
  public final TextView tvChName;

  private ChipsViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivChClose,
      @NonNull ImageView ivChError, @NonNull ImageView ivChPerson,
      @NonNull CircleImageView riChAvatar, @NonNull RelativeLayout rlChAvatar,
      @NonNull TextView tvChName) {
    this.rootView = rootView;
    this.ivChClose = ivChClose;
    this.ivChError = ivChError;
    this.ivChPerson = ivChPerson;
    this.riChAvatar = riChAvatar;
    this.rlChAvatar = rlChAvatar;
    this.tvChName = tvChName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChipsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the chip's own root, whatever attachToParent says.
    View root = inflater.inflate(R.layout.chips_view, parent, false);
    if (attachToParent) {
      // Attaching needs a real parent. Passing true with a null parent fails at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChipsViewBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    missingId: {
      // Order of lookups: close, error, person, avatar, avatar container, name. The first one
      // missing in this sequence is the one named in the error.
      id = R.id.iv_ch_close;
      ImageView ivChClose = rootView.findViewById(id);
      if (ivChClose == null) {
        break missingId;
      }

      id = R.id.iv_ch_error;
      ImageView ivChError = rootView.findViewById(id);
      if (ivChError == null) {
        break missingId;
      }

      id = R.id.iv_ch_person;
      ImageView ivChPerson = rootView.findViewById(id);
      if (ivChPerson == null) {
        break missingId;
      }

      id = R.id.ri_ch_avatar;
      CircleImageView riChAvatar = rootView.findViewById(id);
      if (riChAvatar == null) {
        break missingId;
      }

      id = R.id.rl_ch_avatar;
      RelativeLayout rlChAvatar = rootView.findViewById(id);
      if (rlChAvatar == null) {
        break missingId;
      }

      id = R.id.tv_ch_name;
      TextView tvChName = rootView.findViewById(id);
      if (tvChName == null) {
        break missingId;
      }

      // All six views exist. The root must be a RelativeLayout for this cast to pass.
      return new ChipsViewBinding((RelativeLayout) rootView, ivChClose, ivChError, ivChPerson,
          riChAvatar, rlChAvatar, tvChName);
    }
    // Reports the failed lookup by resource name instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
