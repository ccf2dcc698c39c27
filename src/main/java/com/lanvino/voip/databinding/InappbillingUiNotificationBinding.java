/*
 * Binds the in-app billing notification layout, whose root is a scroll view holding a message, a
 * suppress-warnings check box and a close button. inflate builds the tree and passes its root to
 * bind. bind looks up four children by ID in a fixed order and stops at the first one missing,
 * throwing an exception that names it. The root is stored twice: privately for getRoot and as a
 * public field.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class InappbillingUiNotificationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnInAppBillingNotificationClose;

  @NonNull
  public final CheckBox cbInAppBillingNotificationSuppressWarnings;

  @NonNull
  public final LinearLayout llInAppBillingNotification;

  /**
   * Same object as rootView, because bind assigns the root itself here instead of looking it up.
   */
  @NonNull
  public final ScrollView svInAppBillingNotification;

  @NonNull
  public final TextView tvInAppBillingNotificationMessage;

  private InappbillingUiNotificationBinding(@NonNull ScrollView rootView,
      @NonNull Button btnInAppBillingNotificationClose,
      @NonNull CheckBox cbInAppBillingNotificationSuppressWarnings,
      @NonNull LinearLayout llInAppBillingNotification,
      @NonNull ScrollView svInAppBillingNotification,
      @NonNull TextView tvInAppBillingNotificationMessage) {
    this.rootView = rootView;
    this.btnInAppBillingNotificationClose = btnInAppBillingNotificationClose;
    this.cbInAppBillingNotificationSuppressWarnings = cbInAppBillingNotificationSuppressWarnings;
    this.llInAppBillingNotification = llInAppBillingNotification;
    this.svInAppBillingNotification = svInAppBillingNotification;
    this.tvInAppBillingNotificationMessage = tvInAppBillingNotificationMessage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InappbillingUiNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InappbillingUiNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, since that would return the parent instead of the
    // layout root; addView then attaches, which requires a non-null parent.
    View root = inflater.inflate(R.layout.inappbilling_ui_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InappbillingUiNotificationBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID reported in the exception.
    int id;
    // Order matters only for reporting. If both the close button and the message are missing, the
    // button's ID is named because it is checked first.
    missingId: {
      id = R.id.btnInAppBillingNotificationClose;
      Button btnInAppBillingNotificationClose = (Button) rootView.findViewById(id);
      if (btnInAppBillingNotificationClose == null) {
        break missingId;
      }

      id = R.id.cbInAppBillingNotificationSuppressWarnings;
      CheckBox cbInAppBillingNotificationSuppressWarnings = (CheckBox) rootView.findViewById(id);
      if (cbInAppBillingNotificationSuppressWarnings == null) {
        break missingId;
      }

      id = R.id.llInAppBillingNotification;
      LinearLayout llInAppBillingNotification = (LinearLayout) rootView.findViewById(id);
      if (llInAppBillingNotification == null) {
        break missingId;
      }

      // There is no lookup and no break here: the root itself is the scroll view. If the layout
      // root is another type, this cast fails with ClassCastException rather than the missing-view
      // exception.
      ScrollView svInAppBillingNotification = (ScrollView) rootView;

      id = R.id.tvInAppBillingNotificationMessage;
      TextView tvInAppBillingNotificationMessage = (TextView) rootView.findViewById(id);
      if (tvInAppBillingNotificationMessage == null) {
        break missingId;
      }

      return new InappbillingUiNotificationBinding((ScrollView) rootView,
          btnInAppBillingNotificationClose, cbInAppBillingNotificationSuppressWarnings,
          llInAppBillingNotification, svInAppBillingNotification,
          tvInAppBillingNotificationMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
