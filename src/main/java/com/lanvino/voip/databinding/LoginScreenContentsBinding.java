/*
 * Turns the login_screen_contents layout into a holder object with one public final field for each
 * of twenty-nine views in it, plus the ScrollView at its root. Callers either use inflate, which
 * builds the view tree and then passes its root to bind, or call bind directly on a tree that
 * already exists. bind searches for each view by id in a fixed order. It stops at the first id it
 * cannot find and throws a NullPointerException that names that id, so an instance is never
 * created with a field left empty. The holder keeps no other state: the views it points to live in
 * the tree returned by getRoot, and changing them changes the screen.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView;
import com.lanvino.voip.R;

public final class LoginScreenContentsBinding implements ViewBinding {
  /**
   * This is the same object getRoot returns. It is the view bind received, cast to ScrollView, and
   * each public field below was found by searching downward from it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView loginScreenBuildVersion;

  @NonNull
  public final LinearLayout loginScreenButtonsRow;

  @NonNull
  public final TextView loginScreenCreateAccount;

  @NonNull
  public final TextView loginScreenError;

  @NonNull
  public final TextView loginScreenForgotPass;

  @NonNull
  public final TextView loginScreenForgotUsername;

  @NonNull
  public final Button loginScreenLogin;

  @NonNull
  public final LinearLayout loginScreenLoginLayout;

  @NonNull
  public final TextView loginScreenLoginWithDifferentAccount;

  @NonNull
  public final ImageView loginScreenLogo;

  @NonNull
  public final EditText loginScreenPassword;

  @NonNull
  public final FrameLayout loginScreenPasswordContainer;

  /**
   * The id login_screen_password_eye must resolve to a TwoStateImageView or a subclass of it.
   * Otherwise the implicit cast in bind fails with ClassCastException before the missing-view
   * check runs.
   */
  @NonNull
  public final TwoStateImageView loginScreenPasswordEye;

  @NonNull
  public final ProgressBar loginScreenProgressBar;

  @NonNull
  public final RelativeLayout loginScreenProgressLayout;

  @NonNull
  public final TextView loginScreenProgressText;

  @NonNull
  public final TwoStateImageView loginScreenRememberLoginCheck;

  @NonNull
  public final FrameLayout loginScreenRememberLoginContainer;

  @NonNull
  public final TextView loginScreenRememberLoginLabel;


  /**
   * This is one of two AppCompatSpinner fields. This one comes from login_screen_server_spinner
   * and the other from login_screen_url_spinner, so callers must choose by field name, not by
   * type.
   */
  @NonNull
  public final AppCompatSpinner loginScreenServerSpinner;

  @NonNull
  public final FrameLayout loginScreenServerSpinnerContainer;

  @NonNull
  public final Button loginScreenSkip;

  /**
   * There are five FrameLayout fields: the password, remember-login, server-spinner and spinner
   * containers, plus none other. Each is distinct only by its id, so the constructor order below
   * is what keeps them apart.
   */
  @NonNull
  public final FrameLayout loginScreenSpinnerContainer;

  @NonNull
  public final EditText loginScreenUrl;

  @NonNull
  public final AppCompatSpinner loginScreenUrlSpinner;

  @NonNull
  public final EditText loginScreenUsername;

  @NonNull
  public final Button loginScreenWhispeakAuthButton;

  @NonNull
  public final LinearLayout loginScreenWhispeakContainer;

  @NonNull
  public final Button loginScreenWhispeakEnrollButton;

  /**
   * Stores each argument unchanged in the field of the same name and checks nothing itself. Many
   * parameters share a type; there are ten TextView parameters alone. Swapping two arguments in
   * bind would therefore still compile and silently point fields at the wrong views.
   */
  private LoginScreenContentsBinding(@NonNull ScrollView rootView,
      @NonNull TextView loginScreenBuildVersion, @NonNull LinearLayout loginScreenButtonsRow,
      @NonNull TextView loginScreenCreateAccount, @NonNull TextView loginScreenError,
      @NonNull TextView loginScreenForgotPass, @NonNull TextView loginScreenForgotUsername,
      @NonNull Button loginScreenLogin, @NonNull LinearLayout loginScreenLoginLayout,
      @NonNull TextView loginScreenLoginWithDifferentAccount, @NonNull ImageView loginScreenLogo,
      @NonNull EditText loginScreenPassword,
      @NonNull FrameLayout loginScreenPasswordContainer,
      @NonNull TwoStateImageView loginScreenPasswordEye,
      @NonNull ProgressBar loginScreenProgressBar,
                                    @NonNull RelativeLayout loginScreenProgressLayout,
      @NonNull TextView loginScreenProgressText,
      @NonNull TwoStateImageView loginScreenRememberLoginCheck,
      @NonNull FrameLayout loginScreenRememberLoginContainer,
      @NonNull TextView loginScreenRememberLoginLabel,
      @NonNull AppCompatSpinner loginScreenServerSpinner,
      @NonNull FrameLayout loginScreenServerSpinnerContainer,
      @NonNull Button loginScreenSkip,
      @NonNull FrameLayout loginScreenSpinnerContainer,
      @NonNull EditText loginScreenUrl, @NonNull AppCompatSpinner loginScreenUrlSpinner,
      @NonNull EditText loginScreenUsername,
                                    @NonNull Button loginScreenWhispeakAuthButton,
      @NonNull LinearLayout loginScreenWhispeakContainer,
      @NonNull Button loginScreenWhispeakEnrollButton) {
    this.rootView = rootView;
    this.loginScreenBuildVersion = loginScreenBuildVersion;
    this.loginScreenButtonsRow = loginScreenButtonsRow;
    this.loginScreenCreateAccount = loginScreenCreateAccount;
    this.loginScreenError = loginScreenError;
    this.loginScreenForgotPass = loginScreenForgotPass;
    this.loginScreenForgotUsername = loginScreenForgotUsername;
    this.loginScreenLogin = loginScreenLogin;
    this.loginScreenLoginLayout = loginScreenLoginLayout;
    this.loginScreenLoginWithDifferentAccount = loginScreenLoginWithDifferentAccount;
    this.loginScreenLogo = loginScreenLogo;
    this.loginScreenPassword = loginScreenPassword;
    this.loginScreenPasswordContainer = loginScreenPasswordContainer;
    this.loginScreenPasswordEye = loginScreenPasswordEye;
    this.loginScreenProgressBar = loginScreenProgressBar;
    this.loginScreenProgressLayout = loginScreenProgressLayout;
    this.loginScreenProgressText = loginScreenProgressText;
    this.loginScreenRememberLoginCheck = loginScreenRememberLoginCheck;
    this.loginScreenRememberLoginContainer = loginScreenRememberLoginContainer;
    this.loginScreenRememberLoginLabel = loginScreenRememberLoginLabel;
    this.loginScreenServerSpinner = loginScreenServerSpinner;
    this.loginScreenServerSpinnerContainer = loginScreenServerSpinnerContainer;
    this.loginScreenSkip = loginScreenSkip;
    this.loginScreenSpinnerContainer = loginScreenSpinnerContainer;
    this.loginScreenUrl = loginScreenUrl;
    this.loginScreenUrlSpinner = loginScreenUrlSpinner;
    this.loginScreenUsername = loginScreenUsername;
    this.loginScreenWhispeakAuthButton = loginScreenWhispeakAuthButton;
    this.loginScreenWhispeakContainer = loginScreenWhispeakContainer;
    this.loginScreenWhispeakEnrollButton = loginScreenWhispeakEnrollButton;
  }

  /**
   * Returns the root typed as ScrollView rather than View, so callers can use scrolling methods
   * without a cast. It is the same view bind was given, not a copy.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attach. With a null parent, the inflater has no container to
   * build layout params from, so the layout params declared on the root in XML are not applied.
   * Whoever later adds the root supplies them.
   */
  @NonNull
  public static LoginScreenContentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginScreenContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the inflater can create layout params for the root. It always passes
    // false for attaching, so inflate returns the new root itself rather than the parent. The root
    // must be returned here because bind needs it.
    View root = inflater.inflate(R.layout.login_screen_contents, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. The view is added before bind runs, so if bind then throws for a missing id, the
    // half-bound root stays attached to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ScrollView and which contains all twenty-nine ids, whether it
   * came from inflate or from a layout already on screen. findViewById looks only at rootView and
   * its descendants, so a matching view elsewhere in the window is not found.
   */
  @NonNull
  public static LoginScreenContentsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Every failed check breaks out of this labeled block and skips the constructor call. id still
    // holds the value that failed, and the error path below reads it. The block can only end by
    // break or by the return at its end, so the throw below runs only after a failed lookup.
    missingId: {
      // Lookups run in the order written, and only the first missing one is reported. For example,
      // if both login_screen_error and login_screen_skip are absent, the message names
      // login_screen_error, because its check comes first and ends the search.
      id = R.id.login_screen_build_version;
      // findViewById is generic, so this assignment carries an implicit cast. A view with this id
      // but a different class raises ClassCastException here instead of the named-id error.
      TextView loginScreenBuildVersion = rootView.findViewById(R.id.login_screen_build_version);
      // A null result means no view under rootView has this id. break leaves id set to it, to be
      // used in the message.
      if (loginScreenBuildVersion == null) {
        break missingId;
      }

      id = R.id.login_screen_buttons_row;
      LinearLayout loginScreenButtonsRow = rootView.findViewById(R.id.login_screen_buttons_row);
      if (loginScreenButtonsRow == null) {
        break missingId;
      }

      id = R.id.login_screen_create_account;
      TextView loginScreenCreateAccount = rootView.findViewById(R.id.login_screen_create_account);
      if (loginScreenCreateAccount == null) {
        break missingId;
      }

      id = R.id.login_screen_error;
      TextView loginScreenError = rootView.findViewById(R.id.login_screen_error);
      if (loginScreenError == null) {
        break missingId;
      }

      id = R.id.login_screen_forgot_pass;
      TextView loginScreenForgotPass = rootView.findViewById(R.id.login_screen_forgot_pass);
      if (loginScreenForgotPass == null) {
        break missingId;
      }

      id = R.id.login_screen_forgot_username;
      TextView loginScreenForgotUsername = rootView.findViewById(R.id.login_screen_forgot_username);
      if (loginScreenForgotUsername == null) {
        break missingId;
      }

      id = R.id.login_screen_login;
      Button loginScreenLogin = rootView.findViewById(R.id.login_screen_login);
      if (loginScreenLogin == null) {
        break missingId;
      }

      id = R.id.login_screen_login_layout;
      LinearLayout loginScreenLoginLayout = rootView.findViewById(R.id.login_screen_login_layout);
      if (loginScreenLoginLayout == null) {
        break missingId;
      }

      id = R.id.login_screen_login_with_different_account;
      TextView loginScreenLoginWithDifferentAccount = rootView.findViewById(R.id.login_screen_login_with_different_account);
      if (loginScreenLoginWithDifferentAccount == null) {
        break missingId;
      }

      id = R.id.login_screen_logo;
      ImageView loginScreenLogo = rootView.findViewById(R.id.login_screen_logo);
      if (loginScreenLogo == null) {
        break missingId;
      }

      id = R.id.login_screen_password;
      EditText loginScreenPassword = rootView.findViewById(R.id.login_screen_password);
      if (loginScreenPassword == null) {
        break missingId;
      }

      id = R.id.login_screen_password_container;
      FrameLayout loginScreenPasswordContainer = rootView.findViewById(R.id.login_screen_password_container);
      if (loginScreenPasswordContainer == null) {
        break missingId;
      }

      id = R.id.login_screen_password_eye;
      TwoStateImageView loginScreenPasswordEye = rootView.findViewById(R.id.login_screen_password_eye);
      if (loginScreenPasswordEye == null) {
        break missingId;
      }

      id = R.id.login_screen_progress_bar;
      ProgressBar loginScreenProgressBar = rootView.findViewById(R.id.login_screen_progress_bar);
      if (loginScreenProgressBar == null) {
        break missingId;
      }

      id = R.id.login_screen_progress_layout;
      RelativeLayout loginScreenProgressLayout = rootView.findViewById(R.id.login_screen_progress_layout);
      if (loginScreenProgressLayout == null) {
        break missingId;
      }

      id = R.id.login_screen_progress_text;
      TextView loginScreenProgressText = rootView.findViewById(R.id.login_screen_progress_text);
      if (loginScreenProgressText == null) {
        break missingId;
      }

      id = R.id.login_screen_remember_login_check;
      TwoStateImageView loginScreenRememberLoginCheck = rootView.findViewById(R.id.login_screen_remember_login_check);
      if (loginScreenRememberLoginCheck == null) {
        break missingId;
      }

      id = R.id.login_screen_remember_login_container;
      FrameLayout loginScreenRememberLoginContainer = rootView.findViewById(R.id.login_screen_remember_login_container);
      if (loginScreenRememberLoginContainer == null) {
        break missingId;
      }

      id = R.id.login_screen_remember_login_label;
      TextView loginScreenRememberLoginLabel = rootView.findViewById(R.id.login_screen_remember_login_label);
      if (loginScreenRememberLoginLabel == null) {
        break missingId;
      }

      // Reached only after the first nineteen lookups succeeded. Adding a new view means adding
      // one more id, lookup and check in this same form, plus a matching field and constructor
      // parameter.
      id = R.id.login_screen_server_spinner;
      AppCompatSpinner loginScreenServerSpinner = rootView.findViewById(R.id.login_screen_server_spinner);
      if (loginScreenServerSpinner == null) {
        break missingId;
      }

      id = R.id.login_screen_server_spinner_container;
      FrameLayout loginScreenServerSpinnerContainer = rootView.findViewById(R.id.login_screen_server_spinner_container);
      if (loginScreenServerSpinnerContainer == null) {
        break missingId;
      }

      id = R.id.login_screen_skip;
      Button loginScreenSkip = rootView.findViewById(R.id.login_screen_skip);
      if (loginScreenSkip == null) {
        break missingId;
      }

      id = R.id.login_screen_spinner_container;
      FrameLayout loginScreenSpinnerContainer = rootView.findViewById(R.id.login_screen_spinner_container);
      if (loginScreenSpinnerContainer == null) {
        break missingId;
      }

      id = R.id.login_screen_url;
      EditText loginScreenUrl = rootView.findViewById(R.id.login_screen_url);
      if (loginScreenUrl == null) {
        break missingId;
      }

      id = R.id.login_screen_url_spinner;
      AppCompatSpinner loginScreenUrlSpinner = rootView.findViewById(R.id.login_screen_url_spinner);
      if (loginScreenUrlSpinner == null) {
        break missingId;
      }

      id = R.id.login_screen_username;
      EditText loginScreenUsername = rootView.findViewById(R.id.login_screen_username);
      if (loginScreenUsername == null) {
        break missingId;
      }

      id = R.id.login_screen_whispeak_auth_button;
      Button loginScreenWhispeakAuthButton = rootView.findViewById(R.id.login_screen_whispeak_auth_button);
      if (loginScreenWhispeakAuthButton == null) {
        break missingId;
      }

      id = R.id.login_screen_whispeak_container;
      LinearLayout loginScreenWhispeakContainer = rootView.findViewById(R.id.login_screen_whispeak_container);
      if (loginScreenWhispeakContainer == null) {
        break missingId;
      }

      id = R.id.login_screen_whispeak_enroll_button;
      Button loginScreenWhispeakEnrollButton = rootView.findViewById(R.id.login_screen_whispeak_enroll_button);
      if (loginScreenWhispeakEnrollButton == null) {
        break missingId;
      }

      // The cast to ScrollView runs only after all twenty-nine lookups succeed. A tree that has
      // every id but a different root class therefore fails here with ClassCastException, not with
      // the named-id error. The argument order must match the constructor's parameter list
      // exactly.
      return new LoginScreenContentsBinding((ScrollView) rootView, loginScreenBuildVersion,
          loginScreenButtonsRow, loginScreenCreateAccount, loginScreenError, loginScreenForgotPass,
          loginScreenForgotUsername, loginScreenLogin, loginScreenLoginLayout,
          loginScreenLoginWithDifferentAccount, loginScreenLogo, loginScreenPassword,
          loginScreenPasswordContainer, loginScreenPasswordEye, loginScreenProgressBar, loginScreenProgressLayout,
          loginScreenProgressText, loginScreenRememberLoginCheck, loginScreenRememberLoginContainer,
          loginScreenRememberLoginLabel, loginScreenServerSpinner, loginScreenServerSpinnerContainer,
          loginScreenSkip, loginScreenSpinnerContainer, loginScreenUrl, loginScreenUrlSpinner,
          loginScreenUsername, loginScreenWhispeakAuthButton, loginScreenWhispeakContainer,
          loginScreenWhispeakEnrollButton);
    }
    // getResourceName turns the numeric id into the package:type/entry form. A missing password
    // field, for example, gives a name ending in :id/login_screen_password. The local variable
    // missingId and the block label share a spelling, but Java keeps labels and variables in
    // separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly filled binding. The
    // same message prefix is used by every bind method in this package.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
