/*
 * Binds the conversation screen layout, whose only exposed view is its root ConstraintLayout. bind
 * does no id lookups; it treats the root itself as the holder.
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

public final class ConversationScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout conversationScreenHolder;

  private ConversationScreenBinding(@NonNull ConstraintLayout rootView,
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
  public static ConversationScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.conversation_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationScreenBinding bind(@NonNull View rootView) {
    // With no lookups to fail, this explicit check is the only guard, so a null root fails with a
    // message naming the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The holder and the root are the same object, so conversationScreenHolder and getRoot()
    // return one view, and a root of another type fails here with ClassCastException.
    ConstraintLayout conversationScreenHolder = (ConstraintLayout) rootView;

    return new ConversationScreenBinding((ConstraintLayout) rootView, conversationScreenHolder);
  }
}
