/*
 * Binds the developer_screen layout to a LinearLayout root and four typed children: a Button, a
 * TextView, the common module's FastScrollerRecyclerView and a RelativeLayout. The one-argument
 * inflate delegates to the three-argument form. That form inflates detached, adds the root to
 * parent only when asked, and hands the root to bind. bind resolves the four app ids in order and
 * throws naming the first one missing, so every field of a returned instance is non-null.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView;
import com.lanvino.voip.R;

public final class DeveloperScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button developerScreenBtnClickMe;

  @NonNull
  public final TextView developerScreenInfoText;

  /**
   * Typed as FastScrollerRecyclerView, so the view under developer_screen_recycler must be that
   * class or a subclass. A plain RecyclerView there makes the assignment in bind throw
   * ClassCastException.
   */
  @NonNull
  public final FastScrollerRecyclerView developerScreenRecycler;

  /**
   * A RelativeLayout found by id anywhere under the root. Its children are not bound here and need
   * their own lookups.
   */
  @NonNull
  public final RelativeLayout developerScreenSearchToolbarLayout;

  private DeveloperScreenBinding(@NonNull LinearLayout rootView,
      @NonNull Button developerScreenBtnClickMe, @NonNull TextView developerScreenInfoText,
      @NonNull FastScrollerRecyclerView developerScreenRecycler,
      @NonNull RelativeLayout developerScreenSearchToolbarLayout) {
    this.rootView = rootView;
    this.developerScreenBtnClickMe = developerScreenBtnClickMe;
    this.developerScreenInfoText = developerScreenInfoText;
    this.developerScreenRecycler = developerScreenRecycler;
    this.developerScreenSearchToolbarLayout = developerScreenSearchToolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeveloperScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and false, giving a detached root without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeveloperScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false, so parent only shapes the root's layout params. The optional
    // attach happens separately below.
    View root = inflater.inflate(R.layout.developer_screen, parent, false);
    if (attachToParent) {
      // Adds the root as the parent's last child. A null parent with attachToParent true throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeveloperScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order is the order failures are reported in. If both the button and the info
      // text are missing, only developer_screen_btn_click_me is named.
      id = R.id.developer_screen_btn_click_me;
      Button developerScreenBtnClickMe = rootView.findViewById(id);
      if (developerScreenBtnClickMe == null) {
        break missingId;
      }

      id = R.id.developer_screen_info_text;
      TextView developerScreenInfoText = rootView.findViewById(id);
      if (developerScreenInfoText == null) {
        break missingId;
      }

      id = R.id.developer_screen_recycler;
      // Can fail two ways: null leads to the break below, and a view of the wrong class throws
      // ClassCastException right at this assignment.
      FastScrollerRecyclerView developerScreenRecycler = rootView.findViewById(id);
      if (developerScreenRecycler == null) {
        break missingId;
      }

      id = R.id.developer_screen_search_toolbar_layout;
      RelativeLayout developerScreenSearchToolbarLayout = rootView.findViewById(id);
      if (developerScreenSearchToolbarLayout == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs only after every child is found, and it throws
      // ClassCastException if the root has another type.
      return new DeveloperScreenBinding((LinearLayout) rootView, developerScreenBtnClickMe,
          developerScreenInfoText, developerScreenRecycler, developerScreenSearchToolbarLayout);
    }
    // getResourceName resolves the failing id for the message and throws
    // Resources.NotFoundException itself if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
