/*
 * Binds the more_item layout, whose root is itself a single TextView, so there is nothing to
 * search for. bind checks the root for null, casts it, and stores the same object both as the root
 * and as text1.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class MoreItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object getRoot returns. Setting its text changes the root view directly.
   */
  @NonNull
  public final TextView text1;

  private MoreItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.more_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreItemBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so this check gives a null root a NullPointerException
    // with the message rootView before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id is checked here. A root of any class other than TextView fails with ClassCastException
    // at this cast.
    TextView text1 = (TextView) rootView;

    return new MoreItemBinding((TextView) rootView, text1);
  }
}
