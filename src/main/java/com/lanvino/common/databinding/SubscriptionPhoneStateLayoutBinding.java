/*
 * Holds direct references to the views of the subscription_phone_state_layout tree: a title, a
 * description, a logo with an optional container, and two buttons in a container. Both inflate
 * overloads build the tree and end in bind. bind can also be called on a tree that is already
 * inflated. bind resolves each child by id once and hands every reference to the private
 * constructor. If a required child is absent, it throws a NullPointerException naming the first
 * absent id. All fields are final, so a binding keeps pointing at the tree it was built from.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class SubscriptionPhoneStateLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout wizardButtonContainer;

  @NonNull
  public final Button wizardButtonLeft;

  @NonNull
  public final Button wizardButtonRight;

  @NonNull
  public final TextView wizardDesc;

  @NonNull
  public final ImageView wizardLogo;

  /**
   * The only reference here that may be null. bind looks it up without a check, so a tree without
   * wizard_logo_container still binds, and callers must test this field before using it.
   */
  @Nullable
  public final RelativeLayout wizardLogoContainer;

  @NonNull
  public final TextView wizardTitle;

  private SubscriptionPhoneStateLayoutBinding(@NonNull View rootView,
      @NonNull RelativeLayout wizardButtonContainer, @NonNull Button wizardButtonLeft,
      @NonNull Button wizardButtonRight, @NonNull TextView wizardDesc,
      @NonNull ImageView wizardLogo, @Nullable RelativeLayout wizardLogoContainer,
      @NonNull TextView wizardTitle) {
    this.rootView = rootView;
    this.wizardButtonContainer = wizardButtonContainer;
    this.wizardButtonLeft = wizardButtonLeft;
    this.wizardButtonRight = wizardButtonRight;
    this.wizardDesc = wizardDesc;
    this.wizardLogo = wizardLogo;
    this.wizardLogoContainer = wizardLogoContainer;
    this.wizardTitle = wizardTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionPhoneStateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionPhoneStateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment forced off, so parent only supplies layout parameters and the
    // returned View is the layout root rather than the parent. Attaching happens separately below.
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.subscription_phone_state_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionPhoneStateLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up id so a missing required view can be reported by name.
    int id;
    // Each required lookup that returns null breaks out of this block, skips the constructor and
    // falls through to the throw below. Lookups run in field order, so if both
    // wizard_button_container and wizard_logo are absent, only wizard_button_container is
    // reported.
    missingId: {
      id = R.id.wizard_button_container;
      RelativeLayout wizardButtonContainer = rootView.findViewById(id);
      if (wizardButtonContainer == null) {
        break missingId;
      }

      id = R.id.wizard_button_left;
      Button wizardButtonLeft = rootView.findViewById(id);
      if (wizardButtonLeft == null) {
        break missingId;
      }

      id = R.id.wizard_button_right;
      Button wizardButtonRight = rootView.findViewById(id);
      if (wizardButtonRight == null) {
        break missingId;
      }

      id = R.id.wizard_desc;
      TextView wizardDesc = rootView.findViewById(id);
      if (wizardDesc == null) {
        break missingId;
      }

      id = R.id.wizard_logo;
      ImageView wizardLogo = rootView.findViewById(id);
      if (wizardLogo == null) {
        break missingId;
      }

      // Neither null-checked nor assigned to id, so a missing logo container neither aborts
      // binding nor becomes the reported id.
      RelativeLayout wizardLogoContainer = rootView.findViewById(R.id.wizard_logo_container);

      id = R.id.wizard_title;
      TextView wizardTitle = rootView.findViewById(id);
      if (wizardTitle == null) {
        break missingId;
      }

      return new SubscriptionPhoneStateLayoutBinding(rootView, wizardButtonContainer,
          wizardButtonLeft, wizardButtonRight, wizardDesc, wizardLogo, wizardLogoContainer,
          wizardTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name; a missing
    // wizard_title gives a message ending in :id/wizard_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
