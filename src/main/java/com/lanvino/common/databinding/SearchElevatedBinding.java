/*
 * Gives typed access to the elevated search bar layout: a RelativeLayout root with a back
 * ImageView, an EditText box and a clear ImageView. inflate creates the tree and passes its root
 * to bind. bind looks the three children up in order and throws a NullPointerException naming the
 * first absent one. The root is exposed twice, through getRoot and through searchElevatedLayout.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class SearchElevatedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView searchElevatedBack;

  @NonNull
  public final EditText searchElevatedBox;

  @NonNull
  public final ImageView searchElevatedClear;

  /**
   * Same object as rootView; bind does not look it up by id, so it can never be the missing view.
   */
  @NonNull
  public final RelativeLayout searchElevatedLayout;

  private SearchElevatedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView searchElevatedBack, @NonNull EditText searchElevatedBox,
      @NonNull ImageView searchElevatedClear, @NonNull RelativeLayout searchElevatedLayout) {
    this.rootView = rootView;
    this.searchElevatedBack = searchElevatedBack;
    this.searchElevatedBox = searchElevatedBox;
    this.searchElevatedClear = searchElevatedClear;
    this.searchElevatedLayout = searchElevatedLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchElevatedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchElevatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root for bind; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.search_elevated, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchElevatedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // If, say, the box is missing, the back lookup passes, id becomes R.id.search_elevated_box,
      // the break follows, and the clear button is never searched.
      id = R.id.search_elevated_back;
      ImageView searchElevatedBack = rootView.findViewById(id);
      if (searchElevatedBack == null) {
        break missingId;
      }

      id = R.id.search_elevated_box;
      EditText searchElevatedBox = rootView.findViewById(id);
      if (searchElevatedBox == null) {
        break missingId;
      }

      id = R.id.search_elevated_clear;
      ImageView searchElevatedClear = rootView.findViewById(id);
      if (searchElevatedClear == null) {
        break missingId;
      }

      // The root itself is the search layout.
      RelativeLayout searchElevatedLayout = (RelativeLayout) rootView;

      // The root argument and searchElevatedLayout come from the same cast, so a root that is not
      // a RelativeLayout throws ClassCastException before this line.
      return new SearchElevatedBinding((RelativeLayout) rootView, searchElevatedBack,
          searchElevatedBox, searchElevatedClear, searchElevatedLayout);
    }
    // Turns the id left by the break into its resource name, for example
    // <package>:id/search_elevated_clear, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
