/*
 * Binds the pin_required layout: a LinearLayout root holding an editable field between a cancel
 * text view and an ok text view. inflate creates the tree and forwards it to bind. bind finds
 * cancel, edit and ok by id in that order and throws a NullPointerException with the resource name
 * of the first one that is absent.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PinRequiredBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pinRequiredCancel;

  /**
   * Typed as EditText, so the view with this id in the layout must be an EditText or a subclass,
   * or bind throws ClassCastException.
   */
  @NonNull
  public final EditText pinRequiredEdit;

  @NonNull
  public final TextView pinRequiredOk;

  private PinRequiredBinding(@NonNull LinearLayout rootView, @NonNull TextView pinRequiredCancel,
      @NonNull EditText pinRequiredEdit, @NonNull TextView pinRequiredOk) {
    this.rootView = rootView;
    this.pinRequiredCancel = pinRequiredCancel;
    this.pinRequiredEdit = pinRequiredEdit;
    this.pinRequiredOk = pinRequiredOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinRequiredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinRequiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout's LinearLayout. A true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.pin_required, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinRequiredBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.pin_required_cancel;
      TextView pinRequiredCancel = (TextView) rootView.findViewById(id);
      if (pinRequiredCancel == null) {
        break missingId;
      }

      id = R.id.pin_required_edit;
      EditText pinRequiredEdit = (EditText) rootView.findViewById(id);
      if (pinRequiredEdit == null) {
        break missingId;
      }

      id = R.id.pin_required_ok;
      TextView pinRequiredOk = (TextView) rootView.findViewById(id);
      if (pinRequiredOk == null) {
        break missingId;
      }

      return new PinRequiredBinding((LinearLayout) rootView, pinRequiredCancel, pinRequiredEdit,
          pinRequiredOk);
    }
    // With the edit field missing, id is pin_required_edit when the break happens, and ok is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
