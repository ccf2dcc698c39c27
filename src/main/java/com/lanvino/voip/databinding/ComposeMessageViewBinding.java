/*
 * Binds the message compose layout: a text input with a character counter, file, expand,
 * quick-response and send controls, and their containers. Unlike the other bindings, inflate adds
 * the layout's views straight into a caller-supplied parent and then binds that parent. The
 * binding's root is therefore the parent view itself, not a view created from the layout. bind
 * checks nine child IDs in order and either returns a populated binding or throws a
 * NullPointerException naming the first missing ID.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class ComposeMessageViewBinding implements ViewBinding {
  /**
   * Typed as plain View because bind keeps whatever view it receives without a cast; after inflate
   * it is the parent passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout actionViewContainer;

  @NonNull
  public final LinearLayoutCompat actionsContainer;

  @NonNull
  public final ImageButton addFile;

  @NonNull
  public final ImageButton expandButton;

  @NonNull
  public final LinearLayoutCompat inputContainer;

  /**
   * A MultiAutoCompleteTextView can offer completions for several separate tokens within one text,
   * not only for the whole text.
   */
  @NonNull
  public final MultiAutoCompleteTextView messageTextInput;

  @NonNull
  public final ImageView sendMessage;

  @NonNull
  public final ImageButton sendQuickResponse;

  @NonNull
  public final TextView textMessageCharacterCounter;

  private ComposeMessageViewBinding(@NonNull View rootView,
      @NonNull FrameLayout actionViewContainer,
      @NonNull LinearLayoutCompat actionsContainer, @NonNull ImageButton addFile,
      @NonNull ImageButton expandButton, @NonNull LinearLayoutCompat inputContainer,
      @NonNull MultiAutoCompleteTextView messageTextInput, @NonNull ImageView sendMessage,
      @NonNull ImageButton sendQuickResponse, @NonNull TextView textMessageCharacterCounter) {
    this.rootView = rootView;
    this.actionViewContainer = actionViewContainer;
    this.actionsContainer = actionsContainer;
    this.addFile = addFile;
    this.expandButton = expandButton;
    this.inputContainer = inputContainer;
    this.messageTextInput = messageTextInput;
    this.sendMessage = sendMessage;
    this.sendQuickResponse = sendQuickResponse;
    this.textMessageCharacterCounter = textMessageCharacterCounter;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeMessageViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so this explicit check throws
    // NullPointerException with the message parent before inflation is attempted.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated views to parent
    // immediately. No non-attaching overload exists here, so this binding can only be created
    // already inside a container.
    inflater.inflate(R.layout.compose_message_view, parent);
    // Binding parent rather than a view from the layout means the lookups search everything under
    // parent, including views that were there before inflation; getRoot later returns this parent.
    return bind(parent);
  }

  @NonNull
  public static ComposeMessageViewBinding bind(@NonNull View rootView) {
    // After a failed lookup, id still holds the ID that was not found, and the message below
    // reports it.
    int id;
    missingId: {
      id = R.id.action_view_container;
      FrameLayout actionViewContainer = rootView.findViewById(id);
      if (actionViewContainer == null) {
        break missingId;
      }

      id = R.id.actions_container;
      LinearLayoutCompat actionsContainer = rootView.findViewById(id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.add_file;
      ImageButton addFile = rootView.findViewById(id);
      if (addFile == null) {
        break missingId;
      }

      id = R.id.expand_button;
      ImageButton expandButton = rootView.findViewById(id);
      if (expandButton == null) {
        break missingId;
      }

      id = R.id.input_container;
      LinearLayoutCompat inputContainer = rootView.findViewById(id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.message_text_input;
      MultiAutoCompleteTextView messageTextInput = rootView.findViewById(id);
      if (messageTextInput == null) {
        break missingId;
      }

      id = R.id.send_message;
      ImageView sendMessage = rootView.findViewById(id);
      if (sendMessage == null) {
        break missingId;
      }

      id = R.id.send_quick_response;
      ImageButton sendQuickResponse = rootView.findViewById(id);
      if (sendQuickResponse == null) {
        break missingId;
      }

      id = R.id.text_message_character_counter;
      TextView textMessageCharacterCounter = rootView.findViewById(id);
      if (textMessageCharacterCounter == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any view whose subtree contains all nine IDs can be
      // bound.
      return new ComposeMessageViewBinding(rootView, actionViewContainer, actionsContainer,
          addFile, expandButton, inputContainer, messageTextInput, sendMessage, sendQuickResponse,
          textMessageCharacterCounter);
    }
    // Reached only after a break; getResourceName converts the stored ID into its resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
