/*
 * Binds the phone_number_action layout: a LinearLayout root with three account views (an
 * ImageView, a LinearLayout and a TextView) and a RecyclerView. inflate builds the tree, and bind
 * looks up the four children by ID. bind either returns an instance that keeps them in final
 * fields or throws NullPointerException with the first missing ID's resource name.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class PhoneNumberActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView phoneNumberActionAccountChange;

  @NonNull
  public final LinearLayout phoneNumberActionAccountContainer;

  @NonNull
  public final TextView phoneNumberActionAccountName;

  /**
   * Only the RecyclerView reference is bound. Its adapter and layout manager are not set here, so
   * a caller must supply them before it shows any rows.
   */
  @NonNull
  public final RecyclerView phoneNumberActionList;

  /**
   * Private; instances come only from bind.
   */
  private PhoneNumberActionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView phoneNumberActionAccountChange,
      @NonNull LinearLayout phoneNumberActionAccountContainer,
      @NonNull TextView phoneNumberActionAccountName,
      @NonNull RecyclerView phoneNumberActionList) {
    this.rootView = rootView;
    this.phoneNumberActionAccountChange = phoneNumberActionAccountChange;
    this.phoneNumberActionAccountContainer = phoneNumberActionAccountContainer;
    this.phoneNumberActionAccountName = phoneNumberActionAccountName;
    this.phoneNumberActionList = phoneNumberActionList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneNumberActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneNumberActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. A null parent with attachToParent true throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.phone_number_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneNumberActionBinding bind(@NonNull View rootView) {
    int id;
    // The first failing lookup breaks out of the block with id still set to its ID.
    missingId: {
      id = R.id.phone_number_action_account_change;
      ImageView phoneNumberActionAccountChange = rootView.findViewById(id);
      if (phoneNumberActionAccountChange == null) {
        break missingId;
      }

      id = R.id.phone_number_action_account_container;
      LinearLayout phoneNumberActionAccountContainer = rootView.findViewById(id);
      if (phoneNumberActionAccountContainer == null) {
        break missingId;
      }

      id = R.id.phone_number_action_account_name;
      TextView phoneNumberActionAccountName = rootView.findViewById(id);
      if (phoneNumberActionAccountName == null) {
        break missingId;
      }

      id = R.id.phone_number_action_list;
      RecyclerView phoneNumberActionList = rootView.findViewById(id);
      if (phoneNumberActionList == null) {
        break missingId;
      }

      // The root cast happens after the four lookups, so a non-LinearLayout root with all children
      // present fails here with ClassCastException.
      return new PhoneNumberActionBinding((LinearLayout) rootView, phoneNumberActionAccountChange,
          phoneNumberActionAccountContainer, phoneNumberActionAccountName, phoneNumberActionList);
    }
    // Turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
