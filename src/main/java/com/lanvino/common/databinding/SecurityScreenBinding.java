/*
 * Gives typed access to the security_screen layout: its root ConstraintLayout, the frame that
 * hosts preference content, and the left toolbar. Either inflate overload builds the view tree and
 * hands it to bind, which looks up each required child by ID, wraps the toolbar's subtree in its
 * own ToolbarLeftBinding and throws if a child is absent. Because of this, an instance that exists
 * holds non-null views in every field.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.views.StatelessFrameLayout;

public final class SecurityScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StatelessFrameLayout genericPreferenceFragmentContainer;

  @NonNull
  public final ToolbarLeftBinding screenToolbarLeft;

  private SecurityScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull StatelessFrameLayout genericPreferenceFragmentContainer,
      @NonNull ToolbarLeftBinding screenToolbarLeft) {
    this.rootView = rootView;
    this.genericPreferenceFragmentContainer = genericPreferenceFragmentContainer;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecurityScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecurityScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout params without attaching yet;
    // attaching is done below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.security_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecurityScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching, so a break leaves id naming the first
    // missing view and the throw below reports it.
    missingId: {
      id = R.id.generic_preference_fragment_container;
      StatelessFrameLayout genericPreferenceFragmentContainer = rootView.findViewById(id);
      if (genericPreferenceFragmentContainer == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      View screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }
      // The included toolbar gets its own binding, and that binding can throw for a view missing
      // inside the toolbar.
      ToolbarLeftBinding binding_screenToolbarLeft = ToolbarLeftBinding.bind(screenToolbarLeft);

      return new SecurityScreenBinding((ConstraintLayout) rootView, genericPreferenceFragmentContainer, binding_screenToolbarLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
