/*
 * Wraps the message_input_quick_responses layout, a FrameLayout root holding one RecyclerView.
 * inflate creates the tree and then delegates to bind. bind looks up the list by id and throws a
 * NullPointerException naming quick_responses_list if it is absent.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class MessageInputQuickResponsesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the only child reference kept. It is set once by bind and is never null for an
   * instance that exists.
   */
  @NonNull
  public final RecyclerView quickResponsesList;

  private MessageInputQuickResponsesBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView quickResponsesList) {
    this.rootView = rootView;
    this.quickResponsesList = quickResponsesList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageInputQuickResponsesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageInputQuickResponsesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the root's layout params. Attaching happens through addView,
    // so passing attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.message_input_quick_responses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageInputQuickResponsesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.quick_responses_list;
      // The implicit cast means the view with this id must be a RecyclerView or a subclass of one,
      // or a ClassCastException is thrown.
      RecyclerView quickResponsesList = rootView.findViewById(R.id.quick_responses_list);
      if (quickResponsesList == null) {
        break missingId;
      }

      // The FrameLayout cast runs after the lookup succeeds, so a root of another class fails with
      // ClassCastException rather than the named-id error.
      return new MessageInputQuickResponsesBinding((FrameLayout) rootView, quickResponsesList);
    }
    // With a single lookup, id can only be quick_responses_list when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
