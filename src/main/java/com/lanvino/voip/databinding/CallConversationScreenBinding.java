/*
 * Wraps an inflated call_conversation_screen view in an object whose conversationScreenHolder
 * field is the ConstraintLayout root itself. Because of that, bind needs no child lookups and
 * cannot report a missing view.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class CallConversationScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout conversationScreenHolder;

  private CallConversationScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout conversationScreenHolder) {
    this.rootView = rootView;
    this.conversationScreenHolder = conversationScreenHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallConversationScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallConversationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching happens below if asked for, and then
    // parent must not be null.
    View root = inflater.inflate(R.layout.call_conversation_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallConversationScreenBinding bind(@NonNull View rootView) {
    // Without this check, a null rootView would pass through the casts and build a binding with
    // null fields, so it is rejected here at once.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws a ClassCastException if the root is not a ConstraintLayout.
    ConstraintLayout conversationScreenHolder = (ConstraintLayout) rootView;

    return new CallConversationScreenBinding((ConstraintLayout) rootView,
        conversationScreenHolder);
  }
}
