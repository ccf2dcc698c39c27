/*
 * Keeps typed handles to the billing notification layout: a close Button, two message TextViews
 * and a suppress CheckBox, all under a ScrollView root. Callers inflate it, optionally attaching
 * it to a parent, and inflation ends in bind. bind fetches each view by id and fails with the
 * missing view's name if one is absent. The fields are final and public, so callers read the views
 * directly once the holder exists, and this class changes none of its state afterwards.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class BillingNotificationPBinding implements ViewBinding {
  /**
   * Held as a ScrollView, so the cast in bind requires the layout's top element to be a ScrollView
   * or a subclass of it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button billingNotificationClose;

  @NonNull
  public final TextView billingNotificationCustomMessage;

  @NonNull
  public final TextView billingNotificationDefaultMessage;

  @NonNull
  public final CheckBox billingNotificationSuppressCheckbox;

  private BillingNotificationPBinding(@NonNull ScrollView rootView,
      @NonNull Button billingNotificationClose,
      @NonNull TextView billingNotificationCustomMessage,
      @NonNull TextView billingNotificationDefaultMessage,
      @NonNull CheckBox billingNotificationSuppressCheckbox) {
    this.rootView = rootView;
    this.billingNotificationClose = billingNotificationClose;
    this.billingNotificationCustomMessage = billingNotificationCustomMessage;
    this.billingNotificationDefaultMessage = billingNotificationDefaultMessage;
    this.billingNotificationSuppressCheckbox = billingNotificationSuppressCheckbox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BillingNotificationPBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container to build the root's layout params from,
    // and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BillingNotificationPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.billing_notification_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BillingNotificationPBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order, so if several ids are absent the close button is reported
    // first, then the two messages, then the checkbox.
    missingId: {
      id = R.id.billing_notification_close;
      Button billingNotificationClose = rootView.findViewById(id);
      if (billingNotificationClose == null) {
        break missingId;
      }

      id = R.id.billing_notification_custom_message;
      TextView billingNotificationCustomMessage = rootView.findViewById(id);
      if (billingNotificationCustomMessage == null) {
        break missingId;
      }

      id = R.id.billing_notification_default_message;
      TextView billingNotificationDefaultMessage = rootView.findViewById(id);
      if (billingNotificationDefaultMessage == null) {
        break missingId;
      }

      id = R.id.billing_notification_suppress_checkbox;
      CheckBox billingNotificationSuppressCheckbox = rootView.findViewById(id);
      if (billingNotificationSuppressCheckbox == null) {
        break missingId;
      }

      return new BillingNotificationPBinding((ScrollView) rootView, billingNotificationClose,
          billingNotificationCustomMessage, billingNotificationDefaultMessage,
          billingNotificationSuppressCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
