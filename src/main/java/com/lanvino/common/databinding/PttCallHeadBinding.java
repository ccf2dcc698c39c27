/*
 * Binds the ptt_call_head layout, a ConstraintLayout root holding three CircleImageView layers and
 * two ImageViews, so the code that drives the call head can reach each layer directly. inflate
 * builds the tree and passes it to bind. bind resolves the five children by id in a fixed order
 * and throws with the name of the first one missing. The round layers are typed as CircleImageView
 * from the circleimageview library, so a view of another class under those ids throws
 * ClassCastException when the lookup result is assigned.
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

public final class PttCallHeadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView pttCallHeadAvatarOrMic;

  @NonNull
  public final ImageView pttCallHeadExpand;

  @NonNull
  public final CircleImageView pttCallHeadHalo;

  @NonNull
  public final ImageView pttCallHeadMove;

  @NonNull
  public final CircleImageView pttCallHeadWhiteBackground;

  private PttCallHeadBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView pttCallHeadAvatarOrMic, @NonNull ImageView pttCallHeadExpand,
      @NonNull CircleImageView pttCallHeadHalo, @NonNull ImageView pttCallHeadMove,
      @NonNull CircleImageView pttCallHeadWhiteBackground) {
    this.rootView = rootView;
    this.pttCallHeadAvatarOrMic = pttCallHeadAvatarOrMic;
    this.pttCallHeadExpand = pttCallHeadExpand;
    this.pttCallHeadHalo = pttCallHeadHalo;
    this.pttCallHeadMove = pttCallHeadMove;
    this.pttCallHeadWhiteBackground = pttCallHeadWhiteBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttCallHeadBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a root with no parent, and the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttCallHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here. Attachment happens in the explicit addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.ptt_call_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttCallHeadBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in the order avatar_or_mic, expand, halo, move, white_background, and only the
    // first missing one is reported. For example, a missing halo stops the search before move and
    // white_background are checked.
    missingId: {
      id = R.id.ptt_call_head_avatar_or_mic;
      CircleImageView pttCallHeadAvatarOrMic = rootView.findViewById(id);
      if (pttCallHeadAvatarOrMic == null) {
        break missingId;
      }

      id = R.id.ptt_call_head_expand;
      ImageView pttCallHeadExpand = rootView.findViewById(id);
      if (pttCallHeadExpand == null) {
        break missingId;
      }

      id = R.id.ptt_call_head_halo;
      CircleImageView pttCallHeadHalo = rootView.findViewById(id);
      if (pttCallHeadHalo == null) {
        break missingId;
      }

      id = R.id.ptt_call_head_move;
      ImageView pttCallHeadMove = rootView.findViewById(id);
      if (pttCallHeadMove == null) {
        break missingId;
      }

      id = R.id.ptt_call_head_white_background;
      CircleImageView pttCallHeadWhiteBackground = rootView.findViewById(id);
      if (pttCallHeadWhiteBackground == null) {
        break missingId;
      }

      // Reached only when all five views were found. The ConstraintLayout cast can still throw if
      // the root has another type.
      return new PttCallHeadBinding((ConstraintLayout) rootView, pttCallHeadAvatarOrMic,
          pttCallHeadExpand, pttCallHeadHalo, pttCallHeadMove, pttCallHeadWhiteBackground);
    }
    // The resource name, not the raw integer, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
