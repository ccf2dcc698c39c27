/*
 * Binds the dtmf_keypad_layout tree: an androidx GridLayout root holding twelve required
 * LinearLayout keys, dtmf0 to dtmf9, dtmf_ast and dtmf_hash. inflate creates the tree and
 * delegates to bind, which looks up every key by id. bind throws a NullPointerException naming the
 * first key it cannot find. DtmfScreenBinding binds this layout as a nested part, so the same
 * rules hold when the keypad is found inside dtmf_screen.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class DtmfKeypadLayoutBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  /**
   * One field per key, each required. bind looks ids up in order dtmf0 to dtmf9, then dtmf_ast,
   * then dtmf_hash.
   */
  @NonNull
  public final LinearLayout dtmf0;

  @NonNull
  public final LinearLayout dtmf1;

  @NonNull
  public final LinearLayout dtmf2;

  @NonNull
  public final LinearLayout dtmf3;

  @NonNull
  public final LinearLayout dtmf4;

  @NonNull
  public final LinearLayout dtmf5;

  @NonNull
  public final LinearLayout dtmf6;

  @NonNull
  public final LinearLayout dtmf7;

  @NonNull
  public final LinearLayout dtmf8;

  @NonNull
  public final LinearLayout dtmf9;

  @NonNull
  public final LinearLayout dtmfAst;

  @NonNull
  public final LinearLayout dtmfHash;

  /**
   * Not found by id: the root view itself, held a second time alongside rootView.
   */
  @NonNull
  public final GridLayout dtmfKeypadLayout;

  private DtmfKeypadLayoutBinding(@NonNull GridLayout rootView, @NonNull LinearLayout dtmf0,
      @NonNull LinearLayout dtmf1, @NonNull LinearLayout dtmf2, @NonNull LinearLayout dtmf3,
      @NonNull LinearLayout dtmf4, @NonNull LinearLayout dtmf5, @NonNull LinearLayout dtmf6,
      @NonNull LinearLayout dtmf7, @NonNull LinearLayout dtmf8, @NonNull LinearLayout dtmf9,
      @NonNull LinearLayout dtmfAst, @NonNull LinearLayout dtmfHash,
      @NonNull GridLayout dtmfKeypadLayout) {
    this.rootView = rootView;
    this.dtmf0 = dtmf0;
    this.dtmf1 = dtmf1;
    this.dtmf2 = dtmf2;
    this.dtmf3 = dtmf3;
    this.dtmf4 = dtmf4;
    this.dtmf5 = dtmf5;
    this.dtmf6 = dtmf6;
    this.dtmf7 = dtmf7;
    this.dtmf8 = dtmf8;
    this.dtmf9 = dtmf9;
    this.dtmfAst = dtmfAst;
    this.dtmfHash = dtmfHash;
    this.dtmfKeypadLayout = dtmfKeypadLayout;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DtmfKeypadLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DtmfKeypadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters; attaching happens below if
    // requested.
    View root = inflater.inflate(R.layout.dtmf_keypad_layout, parent, false);
    // parent must be non-null when attachToParent is true, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DtmfKeypadLayoutBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id set for the error below.
    int id;
    // Each key is checked before the next, so with dtmf3 and dtmf7 both missing, the message names
    // only dtmf3.
    missingId: {
      id = R.id.dtmf0;
      LinearLayout dtmf0 = rootView.findViewById(id);
      if (dtmf0 == null) {
        break missingId;
      }

      id = R.id.dtmf1;
      LinearLayout dtmf1 = rootView.findViewById(id);
      if (dtmf1 == null) {
        break missingId;
      }

      id = R.id.dtmf2;
      LinearLayout dtmf2 = rootView.findViewById(id);
      if (dtmf2 == null) {
        break missingId;
      }

      id = R.id.dtmf3;
      LinearLayout dtmf3 = rootView.findViewById(id);
      if (dtmf3 == null) {
        break missingId;
      }

      id = R.id.dtmf4;
      LinearLayout dtmf4 = rootView.findViewById(id);
      if (dtmf4 == null) {
        break missingId;
      }

      id = R.id.dtmf5;
      LinearLayout dtmf5 = rootView.findViewById(id);
      if (dtmf5 == null) {
        break missingId;
      }

      id = R.id.dtmf6;
      LinearLayout dtmf6 = rootView.findViewById(id);
      if (dtmf6 == null) {
        break missingId;
      }

      id = R.id.dtmf7;
      LinearLayout dtmf7 = rootView.findViewById(id);
      if (dtmf7 == null) {
        break missingId;
      }

      id = R.id.dtmf8;
      LinearLayout dtmf8 = rootView.findViewById(id);
      if (dtmf8 == null) {
        break missingId;
      }

      id = R.id.dtmf9;
      LinearLayout dtmf9 = rootView.findViewById(id);
      if (dtmf9 == null) {
        break missingId;
      }

      id = R.id.dtmf_ast;
      LinearLayout dtmfAst = rootView.findViewById(id);
      if (dtmfAst == null) {
        break missingId;
      }

      id = R.id.dtmf_hash;
      LinearLayout dtmfHash = rootView.findViewById(id);
      if (dtmfHash == null) {
        break missingId;
      }

      // Cast only after all twelve keys are found. The root must be
      // androidx.gridlayout.widget.GridLayout; a platform android.widget.GridLayout root fails
      // this cast with a ClassCastException, not the missing-view error.
      GridLayout dtmfKeypadLayout = (GridLayout) rootView;

      return new DtmfKeypadLayoutBinding((GridLayout) rootView, dtmf0, dtmf1, dtmf2, dtmf3, dtmf4,
          dtmf5, dtmf6, dtmf7, dtmf8, dtmf9, dtmfAst, dtmfHash, dtmfKeypadLayout);
    }
    // Reached only through a break, with id holding the key that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
