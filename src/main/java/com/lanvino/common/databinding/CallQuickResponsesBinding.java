/*
 * Binds the call_quick_responses layout: a LinearLayout root holding an EditText, a RecyclerView
 * and an ImageView. The inflate overloads inflate the layout, optionally attach it, and pass the
 * root to bind, which finds the three views in that order and throws naming the first missing id.
 * The fields are public and final, so the binding gives direct, fixed access to these views for as
 * long as it lives.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class CallQuickResponsesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText quickResponsesCustom;

  @NonNull
  public final RecyclerView quickResponsesList;

  @NonNull
  public final ImageView quickResponsesSend;

  private CallQuickResponsesBinding(@NonNull LinearLayout rootView,
      @NonNull EditText quickResponsesCustom, @NonNull RecyclerView quickResponsesList,
      @NonNull ImageView quickResponsesSend) {
    this.rootView = rootView;
    this.quickResponsesCustom = quickResponsesCustom;
    this.quickResponsesList = quickResponsesList;
    this.quickResponsesSend = quickResponsesSend;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallQuickResponsesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallQuickResponsesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed with attach set to false so the root gets layout params for that parent;
    // addView below does the attach and throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.call_quick_responses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallQuickResponsesBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in 'id' for the error message below.
    int id;
    missingId: {
      id = R.id.quick_responses_custom;
      // A view with this id that is not an EditText throws ClassCastException at the cast, before
      // the null check.
      EditText quickResponsesCustom = (EditText) rootView.findViewById(id);
      if (quickResponsesCustom == null) {
        break missingId;
      }

      id = R.id.quick_responses_list;
      RecyclerView quickResponsesList = (RecyclerView) rootView.findViewById(id);
      if (quickResponsesList == null) {
        break missingId;
      }

      id = R.id.quick_responses_send;
      ImageView quickResponsesSend = (ImageView) rootView.findViewById(id);
      if (quickResponsesSend == null) {
        break missingId;
      }

      // Example: with all three views present nothing breaks, and the LinearLayout cast on
      // rootView is the only step left that can fail.
      return new CallQuickResponsesBinding((LinearLayout) rootView, quickResponsesCustom,
          quickResponsesList, quickResponsesSend);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
