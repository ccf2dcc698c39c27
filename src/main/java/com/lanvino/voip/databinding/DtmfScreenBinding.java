/*
 * Binds the dtmf_screen layout: a LinearLayout root holding a text view and a nested keypad
 * binding. bind first finds dtmf_keypad_layout and hands it to DtmfKeypadLayoutBinding.bind, then
 * finds dtmf_screen_text. It throws a NullPointerException naming the first id missing at this
 * level.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class DtmfScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Built by DtmfKeypadLayoutBinding.bind, so the view with this id must be an androidx GridLayout
   * containing all twelve keys, or that nested bind throws.
   */
  @NonNull
  public final DtmfKeypadLayoutBinding dtmfKeypadLayout;

  @NonNull
  public final TextView dtmfScreenText;

  private DtmfScreenBinding(@NonNull LinearLayout rootView,
      @NonNull DtmfKeypadLayoutBinding dtmfKeypadLayout, @NonNull TextView dtmfScreenText) {
    this.rootView = rootView;
    this.dtmfKeypadLayout = dtmfKeypadLayout;
    this.dtmfScreenText = dtmfScreenText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DtmfScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DtmfScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters; attaching happens below, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.dtmf_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DtmfScreenBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.dtmf_keypad_layout;
      View dtmfKeypadLayout = rootView.findViewById(id);
      if (dtmfKeypadLayout == null) {
        break missingId;
      }
      // A missing key inside the keypad throws from this nested bind before dtmf_screen_text is
      // ever checked.
      DtmfKeypadLayoutBinding binding_dtmfKeypadLayout = DtmfKeypadLayoutBinding.bind(dtmfKeypadLayout);

      id = R.id.dtmf_screen_text;
      TextView dtmfScreenText = rootView.findViewById(id);
      if (dtmfScreenText == null) {
        break missingId;
      }

      // The root cast runs only after both lookups succeed; a non-LinearLayout root gives a
      // ClassCastException.
      return new DtmfScreenBinding((LinearLayout) rootView, binding_dtmfKeypadLayout, dtmfScreenText);
    }
    // Reached only through a break; id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
