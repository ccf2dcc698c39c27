/*
 * Binds quick_start: a LinearLayout root with a RecyclerView list and an included title layout
 * from the common module. bind looks up the list first, then the title view, which it wraps with
 * DialogScreenTitleBinding.bind before building the binding. A missing list is therefore reported
 * ahead of a missing title.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.DialogScreenTitleBinding;
import com.lanvino.voip.R;

/**
 * Typed references to the views of quick_start: the quick start list under a dialog title.
 */
public final class QuickStartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView quickStartList;

  /**
   * Nested binding for the included title; its views are reached through this object, not found
   * here.
   */
  @NonNull
  public final DialogScreenTitleBinding title;

  private QuickStartBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView quickStartList,
      @NonNull DialogScreenTitleBinding title) {
    this.rootView = rootView;
    this.quickStartList = quickStartList;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.quick_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickStartBinding bind(@NonNull View rootView) {
    // The first view that is not found ends the lookups and is named in the exception.
    int id;
    missingId: {
      id = R.id.quick_start_list;
      // The generic lookup is cast on assignment. A view of another type under this id therefore
      // fails with ClassCastException, not with the missing-view exception.
      RecyclerView quickStartList = rootView.findViewById(id);
      if (quickStartList == null) {
        break missingId;
      }

      // The generic title id is resolved through this module's R, and the search covers only
      // rootView and its descendants.
      id = R.id.title;
      View title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }
      DialogScreenTitleBinding binding_title = DialogScreenTitleBinding.bind(title);

      return new QuickStartBinding((LinearLayout) rootView, quickStartList, binding_title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
