/*
 * Binds the dialog_favorites_call_options layout, a LinearLayout holding a RecyclerView and a
 * CheckBox. inflate creates the view tree and delegates to bind. bind finds both children by id
 * before constructing the binding, so once it is returned its fields are always set.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class DialogFavoritesCallOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView favCallOptionsList;

  /**
   * Typed as CheckBox, so isChecked and setChecked are available without a cast.
   */
  @NonNull
  public final CheckBox favCallOptionsRemember;

  private DialogFavoritesCallOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView favCallOptionsList, @NonNull CheckBox favCallOptionsRemember) {
    this.rootView = rootView;
    this.favCallOptionsList = favCallOptionsList;
    this.favCallOptionsRemember = favCallOptionsRemember;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFavoritesCallOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFavoritesCallOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root. The view is attached only
    // by the explicit addView below.
    View root = inflater.inflate(R.layout.dialog_favorites_call_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFavoritesCallOptionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break exits with id set to the failed lookup. For example, a missing checkbox reports
    // fav_call_options_remember.
    missingId: {
      id = R.id.fav_call_options_list;
      RecyclerView favCallOptionsList = rootView.findViewById(id);
      if (favCallOptionsList == null) {
        break missingId;
      }

      id = R.id.fav_call_options_remember;
      CheckBox favCallOptionsRemember = rootView.findViewById(id);
      if (favCallOptionsRemember == null) {
        break missingId;
      }

      return new DialogFavoritesCallOptionsBinding((LinearLayout) rootView, favCallOptionsList,
          favCallOptionsRemember);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
