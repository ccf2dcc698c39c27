/*
 * Binds undo_action, whose root is an UndoActionView and which exposes no child references, so the
 * binding carries only that root. inflate creates it unattached, optionally attaches it, and calls
 * bind, which null-checks and casts.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.undo.UndoActionView;

public final class UndoActionBinding implements ViewBinding {
  @NonNull
  private final UndoActionView rootView;

  private UndoActionBinding(@NonNull UndoActionView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public UndoActionView getRoot() {
    return rootView;
  }

  @NonNull
  public static UndoActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UndoActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled by addView below, so the value returned is always the UndoActionView
    // itself. A true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.undo_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UndoActionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException for a root of another type. A null root never reaches it
    // because of the guard above.
    return new UndoActionBinding((UndoActionView) rootView);
  }
}
