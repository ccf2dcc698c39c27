/*
 * Binds the root layout: a RelativeLayout holding a GridLayout, four buttons and a RecyclerView,
 * all required. bind checks them in field order and throws on the first absent one. Both inflate
 * overloads go through bind, so every returned instance has all seven references set.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PttRootLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GridLayout GridLayout1;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  @NonNull
  public final RecyclerView pttScreenRecycler;

  private PttRootLayoutBinding(@NonNull RelativeLayout rootView, @NonNull GridLayout GridLayout1,
      @NonNull Button button1, @NonNull Button button2, @NonNull Button button3,
      @NonNull Button button4, @NonNull RecyclerView pttScreenRecycler) {
    this.rootView = rootView;
    this.GridLayout1 = GridLayout1;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.pttScreenRecycler = pttScreenRecycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttRootLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttRootLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; the branch below attaches the view and needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.ptt_root_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttRootLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      // The order of these checks decides which id is reported. With button1 present and both
      // button2 and button3 missing, the message names button2 only.
      id = R.id.GridLayout1;
      GridLayout GridLayout1 = rootView.findViewById(id);
      if (GridLayout1 == null) {
        break missingId;
      }

      id = R.id.button1;
      Button button1 = rootView.findViewById(id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = rootView.findViewById(id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = rootView.findViewById(id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = rootView.findViewById(id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.ptt_screen_recycler;
      RecyclerView pttScreenRecycler = rootView.findViewById(id);
      if (pttScreenRecycler == null) {
        break missingId;
      }

      // A root of any other type than RelativeLayout throws ClassCastException rather than the
      // missing-view error.
      return new PttRootLayoutBinding((RelativeLayout) rootView, GridLayout1, button1, button2,
          button3, button4, pttScreenRecycler);
    }
    // getResourceName yields the full name, of the form package:id/entry, which is appended to the
    // message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
