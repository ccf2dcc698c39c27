/*
 * Wraps the outgoing image message layout so callers reach its nine child views through typed
 * final fields instead of repeated lookups. Either inflate overload builds the view tree and
 * passes its root to bind. Bind finds each required child by id, stops at the first one that is
 * absent, and only builds the holder once all nine are found. Fields are set once in the private
 * constructor, so one binding stays tied to one inflated tree.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.google.android.material.button.MaterialButton;

public final class ImMessageItemOutgoingImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout imItemBubble;

  @NonNull
  public final ConstraintLayout imItemBubbleContainer;

  @NonNull
  public final MaterialButton imItemCancelButton;

  @NonNull
  public final TextView imItemDescription;

  @NonNull
  public final ImageView imItemFilePlaceholder;

  @NonNull
  public final CardView imItemFilePlaceholderContainer;

  @NonNull
  public final ImageView imItemFinalImage;

  @NonNull
  public final CardView imItemFinalImageContainer;

  @NonNull
  public final TextView imItemTitle;

  private ImMessageItemOutgoingImageBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout imItemBubble, @NonNull ConstraintLayout imItemBubbleContainer,
      @NonNull MaterialButton imItemCancelButton, @NonNull TextView imItemDescription,
      @NonNull ImageView imItemFilePlaceholder,
      @NonNull CardView imItemFilePlaceholderContainer, @NonNull ImageView imItemFinalImage,
      @NonNull CardView imItemFinalImageContainer, @NonNull TextView imItemTitle) {
    this.rootView = rootView;
    this.imItemBubble = imItemBubble;
    this.imItemBubbleContainer = imItemBubbleContainer;
    this.imItemCancelButton = imItemCancelButton;
    this.imItemDescription = imItemDescription;
    this.imItemFilePlaceholder = imItemFilePlaceholder;
    this.imItemFilePlaceholderContainer = imItemFilePlaceholderContainer;
    this.imItemFinalImage = imItemFinalImage;
    this.imItemFinalImageContainer = imItemFinalImageContainer;
    this.imItemTitle = imItemTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImMessageItemOutgoingImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImMessageItemOutgoingImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false makes the inflater return the layout's own root rather than
    // the parent, which is the view bind expects. The parent is still used to build layout
    // parameters, and attaching happens separately below.
    View root = inflater.inflate(R.layout.im_message_item_outgoing_image, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent makes this call throw a NullPointerException, so
      // callers passing true must supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImMessageItemOutgoingImageBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A successful lookup falls through to the next one, while a break skips the return, so the
    // code after the block runs only when a view is missing and id still holds that view's id. For
    // example, if the cancel button is absent, both bubble lookups succeed, id is left at
    // im_item_cancel_button, and the later lookups never run.
    missingId: {
      id = R.id.im_item_bubble;
      ConstraintLayout imItemBubble = rootView.findViewById(id);
      if (imItemBubble == null) {
        break missingId;
      }

      id = R.id.im_item_bubble_container;
      ConstraintLayout imItemBubbleContainer = rootView.findViewById(id);
      if (imItemBubbleContainer == null) {
        break missingId;
      }

      id = R.id.im_item_cancel_button;
      MaterialButton imItemCancelButton = rootView.findViewById(id);
      if (imItemCancelButton == null) {
        break missingId;
      }

      id = R.id.im_item_description;
      TextView imItemDescription = rootView.findViewById(id);
      if (imItemDescription == null) {
        break missingId;
      }

      id = R.id.im_item_file_placeholder;
      ImageView imItemFilePlaceholder = rootView.findViewById(id);
      if (imItemFilePlaceholder == null) {
        break missingId;
      }

      id = R.id.im_item_file_placeholder_container;
      CardView imItemFilePlaceholderContainer = rootView.findViewById(id);
      if (imItemFilePlaceholderContainer == null) {
        break missingId;
      }

      id = R.id.im_item_final_image;
      ImageView imItemFinalImage = rootView.findViewById(id);
      if (imItemFinalImage == null) {
        break missingId;
      }

      id = R.id.im_item_final_image_container;
      CardView imItemFinalImageContainer = rootView.findViewById(id);
      if (imItemFinalImageContainer == null) {
        break missingId;
      }

      id = R.id.im_item_title;
      TextView imItemTitle = rootView.findViewById(id);
      if (imItemTitle == null) {
        break missingId;
      }

      // Reached only when all nine views were found.
      return new ImMessageItemOutgoingImageBinding((FrameLayout) rootView, imItemBubble,
          imItemBubbleContainer, imItemCancelButton, imItemDescription, imItemFilePlaceholder,
          imItemFilePlaceholderContainer, imItemFinalImage, imItemFinalImageContainer, imItemTitle);
    }
    // Turns the numeric id into its full resource name so the error message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
