/*
 * Binds the login screen, whose frame root wraps one included content layout exposed as a nested
 * LoginScreenContentsBinding. inflate builds the tree and passes its root to bind, which finds the
 * content view by ID and hands its children to that nested binding.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class LoginScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LoginScreenContentsBinding loginContent;

  private LoginScreenBinding(@NonNull FrameLayout rootView,
      @NonNull LoginScreenContentsBinding loginContent) {
    this.rootView = rootView;
    this.loginContent = loginContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.login_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginScreenBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID reported in the exception.
    int id;
    missingId: {
      id = R.id.login_content;
      // Found as a plain View because only the nested binding types its children; any exception
      // from LoginScreenContentsBinding.bind propagates from here uncaught.
      View loginContent = rootView.findViewById(id);
      if (loginContent == null) {
        break missingId;
      }
      LoginScreenContentsBinding binding_loginContent = LoginScreenContentsBinding.bind(loginContent);

      // Throws ClassCastException if the root is not a FrameLayout.
      return new LoginScreenBinding((FrameLayout) rootView, binding_loginContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
