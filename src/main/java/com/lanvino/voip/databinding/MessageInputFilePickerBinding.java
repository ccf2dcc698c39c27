/*
 * Binds the message_input_file_picker layout, whose root is a ConstraintLayout, to a holder with
 * two ImageView fields and a field for the root itself. inflate builds the tree and calls bind.
 * bind finds the two image views by id and stops at the first missing one with a
 * NullPointerException that names it.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class MessageInputFilePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView composeMessageSendDoc;

  @NonNull
  public final ImageView composeMessageSendImage;

  /**
   * This view is not searched for: bind fills it with the root view, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout conversationScreenSendFileContainer;

  private MessageInputFilePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView composeMessageSendDoc, @NonNull ImageView composeMessageSendImage,
      @NonNull ConstraintLayout conversationScreenSendFileContainer) {
    this.rootView = rootView;
    this.composeMessageSendDoc = composeMessageSendDoc;
    this.composeMessageSendImage = composeMessageSendImage;
    this.conversationScreenSendFileContainer = conversationScreenSendFileContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageInputFilePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageInputFilePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to generate layout params. Attaching is done by addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.message_input_file_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageInputFilePickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // compose_message_send_doc is checked first, so if both image ids are missing, only that one
      // appears in the message.
      id = R.id.compose_message_send_doc;
      ImageView composeMessageSendDoc = rootView.findViewById(R.id.compose_message_send_doc);
      if (composeMessageSendDoc == null) {
        break missingId;
      }

      id = R.id.compose_message_send_image;
      ImageView composeMessageSendImage = rootView.findViewById(R.id.compose_message_send_image);
      if (composeMessageSendImage == null) {
        break missingId;
      }

      // The root is reused instead of looked up, so the container field refers to the root itself.
      // A root that is not a ConstraintLayout fails here with ClassCastException, after both image
      // lookups have already passed.
      ConstraintLayout conversationScreenSendFileContainer = (ConstraintLayout) rootView;

      // The same root object is passed twice: once as rootView and once as the container field.
      return new MessageInputFilePickerBinding((ConstraintLayout) rootView, composeMessageSendDoc,
          composeMessageSendImage, conversationScreenSendFileContainer);
    }
    // Reached only through break. id names whichever image view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
