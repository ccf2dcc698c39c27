/*
 * Holds typed references to the views of the favorite_tab_screen_layout layout, so callers need no
 * lookups of their own. Either inflate overload builds the view tree and hands it to bind. bind
 * checks each required ID in turn and builds an immutable holder. The permission-error container
 * is wrapped in its own MissingPermissionErrorStateBinding, and a caller that already has a view
 * tree can call bind directly.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.lanvino.common.databinding.MissingPermissionErrorStateBinding;
import com.lanvino.voip.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FavoriteTabScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton favoriteListAddButton;

  @NonNull
  public final MissingPermissionErrorStateBinding favoriteMissingPermissionContainer;

  @NonNull
  public final TextView favoriteNoDataTextView;

  @NonNull
  public final FastScrollerRecyclerView favoriteRecycler;

  private FavoriteTabScreenLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton favoriteListAddButton,
      @NonNull MissingPermissionErrorStateBinding favoriteMissingPermissionContainer,
      @NonNull TextView favoriteNoDataTextView, @NonNull FastScrollerRecyclerView favoriteRecycler) {
    this.rootView = rootView;
    this.favoriteListAddButton = favoriteListAddButton;
    this.favoriteMissingPermissionContainer = favoriteMissingPermissionContainer;
    this.favoriteNoDataTextView = favoriteNoDataTextView;
    this.favoriteRecycler = favoriteRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteTabScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand, so bind gets the
    // inflated root and not the parent. The parent is still passed so the root's layout params are
    // made for it. When attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.favorite_tab_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteTabScreenLayoutBinding bind(@NonNull View rootView) {
    // id always holds the ID being looked up, so when a lookup fails and the block is left, the
    // error below names exactly that view.
    int id;
    // Each failed lookup breaks out of this labeled block; only reaching the return inside it
    // means every required view was found.
    missingId: {
      id = R.id.favorite_list_add_button;
      FloatingActionButton favoriteListAddButton = rootView.findViewById(id);
      if (favoriteListAddButton == null) {
        break missingId;
      }

      id = R.id.favorite_missing_permission_container;
      View favoriteMissingPermissionContainer = rootView.findViewById(id);
      if (favoriteMissingPermissionContainer == null) {
        break missingId;
      }
      // Delegates to the nested binding for the views inside the container found above.
      MissingPermissionErrorStateBinding binding_favoriteMissingPermissionContainer = MissingPermissionErrorStateBinding.bind(favoriteMissingPermissionContainer);

      id = R.id.favorite_no_data_text_view;
      TextView favoriteNoDataTextView = rootView.findViewById(id);
      if (favoriteNoDataTextView == null) {
        break missingId;
      }

      id = R.id.favorite_recycler;
      FastScrollerRecyclerView favoriteRecycler = rootView.findViewById(id);
      if (favoriteRecycler == null) {
        break missingId;
      }

      return new FavoriteTabScreenLayoutBinding((ConstraintLayout) rootView, favoriteListAddButton,
          binding_favoriteMissingPermissionContainer, favoriteNoDataTextView, favoriteRecycler);
    }
    // Reached only after a break; turns the numeric ID into its resource name, so a missing
    // recycler gives "Missing required view with ID: " followed by the favorite_recycler name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
