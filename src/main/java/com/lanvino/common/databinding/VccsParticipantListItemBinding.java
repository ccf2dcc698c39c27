/*
 * Holds the views of one vccs_participant_list_item row: a LinearLayout root and seventeen child
 * views, among them a CircleImageView avatar, text views, image views, a TwoStateImageView and a
 * BlinkImageView. inflate builds the tree from the layout resource and hands it to bind. bind
 * looks up every child by id in a fixed order and stops at the first one that is absent. Only when
 * all seventeen are present does bind call the private constructor, so a returned binding never
 * holds a null view and stays tied to the single tree it was built from.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.BlinkImageView;
import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class VccsParticipantListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView vccsPartItemArrowMore;

  @NonNull
  public final CircleImageView vccsPartItemAvatar;

  @NonNull
  public final ImageView vccsPartItemIconPresenter;

  @NonNull
  public final TextView vccsPartItemInitials;

  @NonNull
  public final TextView vccsPartItemLabel;

  /**
   * Typed as TwoStateImageView. bind assigns the findViewById result to this type, so a layout
   * that declares a plain ImageView at this id fails with ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final TwoStateImageView vccsPartItemMuteState;

  @NonNull
  public final TextView vccsPartItemName;

  /**
   * A LinearLayout, unlike the other vccsPartItemOptionsMore fields, which are ImageViews; the
   * layout must declare this type at the id or bind fails on the assignment.
   */
  @NonNull
  public final LinearLayout vccsPartItemOptionsMore;

  @NonNull
  public final ImageView vccsPartItemOptionsMoreIm;

  @NonNull
  public final ImageView vccsPartItemOptionsMoreParticipant;

  @NonNull
  public final ImageView vccsPartItemOptionsMoreRemove;

  @NonNull
  public final ImageView vccsPartItemOptionsMoreVideo;

  @NonNull
  public final ImageView vccsPartItemPrivateIm;

  /**
   * A FrameLayout container, looked up by its own id and separate from the two recording image
   * fields below; all three are required.
   */
  @NonNull
  public final FrameLayout vccsPartItemRecording;

  @NonNull
  public final ImageView vccsPartItemRecordingIconOuter;

  /**
   * Typed as BlinkImageView, so the view at this id must be that class or a subclass for bind to
   * succeed.
   */
  @NonNull
  public final BlinkImageView vccsPartItemRecordingImage;

  @NonNull
  public final ImageView vccsPartItemVoiceActivity;

  /**
   * Receives views that bind has already resolved and null-checked; private, so bind is its only
   * caller.
   */
  private VccsParticipantListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView vccsPartItemArrowMore, @NonNull CircleImageView vccsPartItemAvatar,
      @NonNull ImageView vccsPartItemIconPresenter, @NonNull TextView vccsPartItemInitials,
      @NonNull TextView vccsPartItemLabel, @NonNull TwoStateImageView vccsPartItemMuteState,
      @NonNull TextView vccsPartItemName, @NonNull LinearLayout vccsPartItemOptionsMore,
      @NonNull ImageView vccsPartItemOptionsMoreIm,
      @NonNull ImageView vccsPartItemOptionsMoreParticipant,
      @NonNull ImageView vccsPartItemOptionsMoreRemove,
      @NonNull ImageView vccsPartItemOptionsMoreVideo, @NonNull ImageView vccsPartItemPrivateIm,
      @NonNull FrameLayout vccsPartItemRecording,
      @NonNull ImageView vccsPartItemRecordingIconOuter,
      @NonNull BlinkImageView vccsPartItemRecordingImage,
      @NonNull ImageView vccsPartItemVoiceActivity) {
    this.rootView = rootView;
    this.vccsPartItemArrowMore = vccsPartItemArrowMore;
    this.vccsPartItemAvatar = vccsPartItemAvatar;
    this.vccsPartItemIconPresenter = vccsPartItemIconPresenter;
    this.vccsPartItemInitials = vccsPartItemInitials;
    this.vccsPartItemLabel = vccsPartItemLabel;
    this.vccsPartItemMuteState = vccsPartItemMuteState;
    this.vccsPartItemName = vccsPartItemName;
    this.vccsPartItemOptionsMore = vccsPartItemOptionsMore;
    this.vccsPartItemOptionsMoreIm = vccsPartItemOptionsMoreIm;
    this.vccsPartItemOptionsMoreParticipant = vccsPartItemOptionsMoreParticipant;
    this.vccsPartItemOptionsMoreRemove = vccsPartItemOptionsMoreRemove;
    this.vccsPartItemOptionsMoreVideo = vccsPartItemOptionsMoreVideo;
    this.vccsPartItemPrivateIm = vccsPartItemPrivateIm;
    this.vccsPartItemRecording = vccsPartItemRecording;
    this.vccsPartItemRecordingIconOuter = vccsPartItemRecordingIconOuter;
    this.vccsPartItemRecordingImage = vccsPartItemRecordingImage;
    this.vccsPartItemVoiceActivity = vccsPartItemVoiceActivity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VccsParticipantListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no layout params from a
    // container until one adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VccsParticipantListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so bind gets the row's own root; the parent, if given,
    // only supplies layout params. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.vccs_participant_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VccsParticipantListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so when the block is left early it still names the
    // view that was not found.
    missingId: {
      // Lookups run in alphabetical order of id name. When several views are missing, the error
      // names the one that sorts first, e.g. arrow_more is reported before avatar.
      id = R.id.vccs_part_item_arrow_more;
      ImageView vccsPartItemArrowMore = rootView.findViewById(id);
      if (vccsPartItemArrowMore == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_avatar;
      CircleImageView vccsPartItemAvatar = rootView.findViewById(id);
      if (vccsPartItemAvatar == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_icon_presenter;
      ImageView vccsPartItemIconPresenter = rootView.findViewById(id);
      if (vccsPartItemIconPresenter == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_initials;
      TextView vccsPartItemInitials = rootView.findViewById(id);
      if (vccsPartItemInitials == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_label;
      TextView vccsPartItemLabel = rootView.findViewById(id);
      if (vccsPartItemLabel == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_mute_state;
      TwoStateImageView vccsPartItemMuteState = rootView.findViewById(id);
      if (vccsPartItemMuteState == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_name;
      TextView vccsPartItemName = rootView.findViewById(id);
      if (vccsPartItemName == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_options_more;
      LinearLayout vccsPartItemOptionsMore = rootView.findViewById(id);
      if (vccsPartItemOptionsMore == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_options_more_im;
      ImageView vccsPartItemOptionsMoreIm = rootView.findViewById(id);
      if (vccsPartItemOptionsMoreIm == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_options_more_participant;
      ImageView vccsPartItemOptionsMoreParticipant = rootView.findViewById(id);
      if (vccsPartItemOptionsMoreParticipant == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_options_more_remove;
      ImageView vccsPartItemOptionsMoreRemove = rootView.findViewById(id);
      if (vccsPartItemOptionsMoreRemove == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_options_more_video;
      ImageView vccsPartItemOptionsMoreVideo = rootView.findViewById(id);
      if (vccsPartItemOptionsMoreVideo == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_private_im;
      ImageView vccsPartItemPrivateIm = rootView.findViewById(id);
      if (vccsPartItemPrivateIm == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_recording;
      FrameLayout vccsPartItemRecording = rootView.findViewById(id);
      if (vccsPartItemRecording == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_recording_icon_outer;
      ImageView vccsPartItemRecordingIconOuter = rootView.findViewById(id);
      if (vccsPartItemRecordingIconOuter == null) {
        break missingId;
      }

      id = R.id.vccs_part_item_recording_image;
      BlinkImageView vccsPartItemRecordingImage = rootView.findViewById(id);
      if (vccsPartItemRecordingImage == null) {
        break missingId;
      }

      // Last of the seventeen checks; reaching the constructor call below means every lookup
      // returned a view.
      id = R.id.vccs_part_item_voice_activity;
      ImageView vccsPartItemVoiceActivity = rootView.findViewById(id);
      if (vccsPartItemVoiceActivity == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all lookups succeed, so a root of another type
      // throws ClassCastException here, not the missing-view NullPointerException.
      return new VccsParticipantListItemBinding((LinearLayout) rootView, vccsPartItemArrowMore,
          vccsPartItemAvatar, vccsPartItemIconPresenter, vccsPartItemInitials, vccsPartItemLabel,
          vccsPartItemMuteState, vccsPartItemName, vccsPartItemOptionsMore,
          vccsPartItemOptionsMoreIm, vccsPartItemOptionsMoreParticipant,
          vccsPartItemOptionsMoreRemove, vccsPartItemOptionsMoreVideo, vccsPartItemPrivateIm,
          vccsPartItemRecording, vccsPartItemRecordingIconOuter, vccsPartItemRecordingImage,
          vccsPartItemVoiceActivity);
    }
    // Converts the stored int id into its resource name (package:id/entry) for the message, e.g.
    // one ending in vccs_part_item_recording_image when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
