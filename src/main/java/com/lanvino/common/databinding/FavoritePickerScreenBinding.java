/*
 * Binds a picker screen layout and exposes its five child views as typed fields, with the
 * ConstraintLayout root returned by getRoot. inflate builds the view tree without letting the
 * inflater attach it, optionally adds it to a parent, then delegates to bind. bind looks up each
 * child beneath the root in a fixed order. It then either builds the instance or throws, naming
 * the first ID it could not find.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.seraphim.chips.ChipsView;

public final class FavoritePickerScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChipsView favoritePickerScreenChipsView;

  @NonNull
  public final TextView favoritePickerScreenNoData;

  @NonNull
  public final ProgressBar favoritePickerScreenProgress;

  @NonNull
  public final FastScrollerRecyclerView favoritePickerScreenRecycler;

  /**
   * Looked up by an ID that the file picker and friend picker screens in this package also use,
   * not one prefixed with this screen's name.
   */
  @NonNull
  public final Toolbar screenToolbarLeft;

  private FavoritePickerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipsView favoritePickerScreenChipsView,
      @NonNull TextView favoritePickerScreenNoData,
      @NonNull ProgressBar favoritePickerScreenProgress,
      @NonNull FastScrollerRecyclerView favoritePickerScreenRecycler,
      @NonNull Toolbar screenToolbarLeft) {
    this.rootView = rootView;
    this.favoritePickerScreenChipsView = favoritePickerScreenChipsView;
    this.favoritePickerScreenNoData = favoritePickerScreenNoData;
    this.favoritePickerScreenProgress = favoritePickerScreenProgress;
    this.favoritePickerScreenRecycler = favoritePickerScreenRecycler;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritePickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritePickerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, lets the inflater build layout params for the root; false keeps the
    // inflater from adding the view, so the attach decision stays with attachToParent alone.
    View root = inflater.inflate(R.layout.favorite_picker_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritePickerScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so breaking out leaves id on the view that was not
    // found. For example, if the progress bar is absent, the chips view and no-data text were
    // already found and the message names favorite_picker_screen_progress.
    missingId: {
      id = R.id.favorite_picker_screen_chips_view;
      ChipsView favoritePickerScreenChipsView = rootView.findViewById(id);
      if (favoritePickerScreenChipsView == null) {
        break missingId;
      }

      id = R.id.favorite_picker_screen_no_data;
      TextView favoritePickerScreenNoData = rootView.findViewById(id);
      if (favoritePickerScreenNoData == null) {
        break missingId;
      }

      id = R.id.favorite_picker_screen_progress;
      ProgressBar favoritePickerScreenProgress = rootView.findViewById(id);
      if (favoritePickerScreenProgress == null) {
        break missingId;
      }

      id = R.id.favorite_picker_screen_recycler;
      FastScrollerRecyclerView favoritePickerScreenRecycler = rootView.findViewById(id);
      if (favoritePickerScreenRecycler == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      Toolbar screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after every child lookup has succeeded.
      return new FavoritePickerScreenBinding((ConstraintLayout) rootView,
          favoritePickerScreenChipsView, favoritePickerScreenNoData, favoritePickerScreenProgress,
          favoritePickerScreenRecycler, screenToolbarLeft);
    }
    // getResourceName returns the package:type/entry form of the failed ID, which is appended to
    // the fixed message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
