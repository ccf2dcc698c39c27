/*
 * Binds the friend_edit_screen_content layout, a ScrollView that holds these views: the contact
 * image; the name, last-name, nickname and email fields with their wrapping TextInputLayouts; a
 * phone-number container; a progress bar; and a presence checkbox. inflate produces the tree, and
 * bind resolves every ID and throws on the first one missing. FriendEditScreenLayoutBinding calls
 * bind on the content view it finds, so this class also serves as the nested holder for that
 * screen. All fields are final and are set once by the private constructor.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FriendEditScreenContentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView friendEditPContactImage;

  @NonNull
  public final TextInputEditText friendEditPEmail;

  /**
   * Bound separately from the field it wraps; bind requires both IDs to exist.
   */
  @NonNull
  public final TextInputLayout friendEditPEmailLayout;

  @NonNull
  public final RelativeLayout friendEditPInnerContainer;

  @NonNull
  public final TextInputEditText friendEditPLastName;

  @NonNull
  public final TextInputLayout friendEditPLastNameLayout;

  @NonNull
  public final TextInputEditText friendEditPName;

  @NonNull
  public final TextInputLayout friendEditPNameLayout;

  @NonNull
  public final TextInputEditText friendEditPNickName;

  @NonNull
  public final TextInputLayout friendEditPNickNameContainer;

  /**
   * Container for the phone rows; bind only checks that it exists, and its children are not bound
   * here.
   */
  @NonNull
  public final LinearLayout friendEditPPhonesContainer;

  @NonNull
  public final LinearLayout friendEditPScrollable;

  /**
   * Not looked up by ID: bind assigns the root view itself to this field.
   */
  @NonNull
  public final ScrollView friendEditPScrollview;

  @NonNull
  public final ProgressBar friendEditProgress;

  @NonNull
  public final CheckBox friendPresenceCheckbox;

  /**
   * Private; instances come only from bind, which passes only views it has checked for null.
   */
  private FriendEditScreenContentBinding(@NonNull ScrollView rootView,
      @NonNull ImageView friendEditPContactImage, @NonNull TextInputEditText friendEditPEmail,
      @NonNull TextInputLayout friendEditPEmailLayout,
      @NonNull RelativeLayout friendEditPInnerContainer,
      @NonNull TextInputEditText friendEditPLastName,
      @NonNull TextInputLayout friendEditPLastNameLayout,
      @NonNull TextInputEditText friendEditPName, @NonNull TextInputLayout friendEditPNameLayout,
      @NonNull TextInputEditText friendEditPNickName,
      @NonNull TextInputLayout friendEditPNickNameContainer,
      @NonNull LinearLayout friendEditPPhonesContainer, @NonNull LinearLayout friendEditPScrollable,
      @NonNull ScrollView friendEditPScrollview, @NonNull ProgressBar friendEditProgress,
      @NonNull CheckBox friendPresenceCheckbox) {
    this.rootView = rootView;
    this.friendEditPContactImage = friendEditPContactImage;
    this.friendEditPEmail = friendEditPEmail;
    this.friendEditPEmailLayout = friendEditPEmailLayout;
    this.friendEditPInnerContainer = friendEditPInnerContainer;
    this.friendEditPLastName = friendEditPLastName;
    this.friendEditPLastNameLayout = friendEditPLastNameLayout;
    this.friendEditPName = friendEditPName;
    this.friendEditPNameLayout = friendEditPNameLayout;
    this.friendEditPNickName = friendEditPNickName;
    this.friendEditPNickNameContainer = friendEditPNickNameContainer;
    this.friendEditPPhonesContainer = friendEditPPhonesContainer;
    this.friendEditPScrollable = friendEditPScrollable;
    this.friendEditPScrollview = friendEditPScrollview;
    this.friendEditProgress = friendEditProgress;
    this.friendPresenceCheckbox = friendPresenceCheckbox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendEditScreenContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendEditScreenContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind always gets this layout's ScrollView root; a true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.friend_edit_screen_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendEditScreenContentBinding bind(@NonNull View rootView) {
    int id;
    // Twelve lookups come before the root field and two after it, and each sets id first, so the
    // exception below reports the first missing view in this order.
    missingId: {
      id = R.id.friend_edit_p_contact_image;
      ImageView friendEditPContactImage = rootView.findViewById(id);
      if (friendEditPContactImage == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_email;
      TextInputEditText friendEditPEmail = rootView.findViewById(id);
      if (friendEditPEmail == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_email_layout;
      TextInputLayout friendEditPEmailLayout = rootView.findViewById(id);
      if (friendEditPEmailLayout == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_inner_container;
      RelativeLayout friendEditPInnerContainer = rootView.findViewById(id);
      if (friendEditPInnerContainer == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_last_name;
      TextInputEditText friendEditPLastName = rootView.findViewById(id);
      if (friendEditPLastName == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_last_name_layout;
      TextInputLayout friendEditPLastNameLayout = rootView.findViewById(id);
      if (friendEditPLastNameLayout == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_name;
      TextInputEditText friendEditPName = rootView.findViewById(id);
      if (friendEditPName == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_name_layout;
      TextInputLayout friendEditPNameLayout = rootView.findViewById(id);
      if (friendEditPNameLayout == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_nickName;
      TextInputEditText friendEditPNickName = rootView.findViewById(id);
      if (friendEditPNickName == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_nickName_container;
      TextInputLayout friendEditPNickNameContainer = rootView.findViewById(id);
      if (friendEditPNickNameContainer == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_phones_container;
      LinearLayout friendEditPPhonesContainer = rootView.findViewById(id);
      if (friendEditPPhonesContainer == null) {
        break missingId;
      }

      id = R.id.friend_edit_p_scrollable;
      LinearLayout friendEditPScrollable = rootView.findViewById(id);
      if (friendEditPScrollable == null) {
        break missingId;
      }

      // The root is cast rather than searched, and id is left unchanged because this step cannot
      // fail on a missing ID. A root that is not a ScrollView throws ClassCastException here,
      // before the last two lookups.
      ScrollView friendEditPScrollview = (ScrollView) rootView;

      id = R.id.friend_edit_progress;
      ProgressBar friendEditProgress = rootView.findViewById(id);
      if (friendEditProgress == null) {
        break missingId;
      }

      id = R.id.friend_presence_checkbox;
      CheckBox friendPresenceCheckbox = rootView.findViewById(id);
      if (friendPresenceCheckbox == null) {
        break missingId;
      }

      // rootView is passed both as the root and, through friendEditPScrollview, as a field, so
      // both refer to one view.
      return new FriendEditScreenContentBinding((ScrollView) rootView,
          friendEditPContactImage, friendEditPEmail, friendEditPEmailLayout,
          friendEditPInnerContainer, friendEditPLastName, friendEditPLastNameLayout, friendEditPName,
          friendEditPNameLayout, friendEditPNickName, friendEditPNickNameContainer,
          friendEditPPhonesContainer, friendEditPScrollable, friendEditPScrollview,
          friendEditProgress, friendPresenceCheckbox);
    }
    // If only friend_presence_checkbox is absent, id still holds that ID from its last assignment,
    // and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
