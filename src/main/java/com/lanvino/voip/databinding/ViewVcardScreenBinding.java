/*
 * Binds view_vcard_screen, a ScrollView holding avatar, name, username, company and presence
 * views. It also holds email and phone containers and four action rows (send IM, softphone, URL,
 * vccs), each made of a title, a button and a divider. bind resolves all 29 views under the root
 * in alphabetical order of their ids and returns a binding only when every one exists. The first
 * missing id stops the scan and is named in the thrown exception. All fields are final and
 * non-null once built, so callers can use them without null checks.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Typed references to the views of view_vcard_screen: the XMPP buddy details (vCard) screen.
 */
public final class ViewVcardScreenBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as CircleImageView, so the view under view_vcard_avatar must be that class or a
   * subclass. A plain ImageView there fails with ClassCastException in bind.
   */
  @NonNull
  public final CircleImageView viewVcardAvatar;

  /**
   * The display name appears twice, as this EditText and as the TextView viewVcardTvDisplayName.
   * Both ids must exist in the layout for bind to succeed.
   */
  @NonNull
  public final EditText viewVcardEtDisplayName;

  @NonNull
  public final ImageView viewVcardIvPresenceImage;

  /**
   * Only the container itself is bound; any rows placed inside it are not referenced by this
   * class.
   */
  @NonNull
  public final LinearLayout viewVcardPhonesContainer;

  /**
   * Dividers are typed as plain View, so a view of any class under these ids satisfies bind.
   */
  @NonNull
  public final View viewVcardPhonesDivider;

  /**
   * The action-row buttons are typed TextView, so either a Button (a TextView subclass) or a
   * TextView under these ids satisfies bind.
   */
  @NonNull
  public final TextView viewVcardPttOneAtOneButton;

  @NonNull
  public final View viewVcardPttOneAtOneDivider;

  /**
   * The one-to-one PTT row has a label instead of a title, but bind treats it like any other
   * required TextView.
   */
  @NonNull
  public final TextView viewVcardPttOneAtOneLabel;

  @NonNull
  public final LinearLayout viewVcardScreenEmailContainer;

  @NonNull
  public final TextView viewVcardScreenEmailTitle;

  /**
   * Not part of any title, button and divider row, yet still required: without it, bind throws.
   */
  @NonNull
  public final TextView viewVcardScreenReRequestPresenceAuthorization;

  @NonNull
  public final TextView viewVcardSendImButton;

  @NonNull
  public final View viewVcardSendImDivider;

  @NonNull
  public final TextView viewVcardSendImTitle;

  @NonNull
  public final TextView viewVcardSoftphoneButton;

  @NonNull
  public final View viewVcardSoftphoneDivider;

  @NonNull
  public final TextView viewVcardSoftphoneTitle;

  @NonNull
  public final TextView viewVcardTvContactCompany;

  @NonNull
  public final TextView viewVcardTvContactNameInfo;

  @NonNull
  public final TextView viewVcardTvDisplayName;

  @NonNull
  public final TextView viewVcardTvUsername;

  @NonNull
  public final TextView viewVcardTvUsernameTitle;

  @NonNull
  public final TextView viewVcardUrlButton;

  @NonNull
  public final View viewVcardUrlDivider;

  @NonNull
  public final TextView viewVcardUrlTitle;

  @NonNull
  public final TextView viewVcardVccsButton;

  @NonNull
  public final View viewVcardVccsDivider;

  @NonNull
  public final TextView viewVcardVccsTitle;

  /**
   * Private and fed only by bind, after all 29 lookups have returned a view. Adding a view means
   * changing the fields, this parameter list and the constructor call in bind together, in
   * matching order.
   */
  private ViewVcardScreenBinding(@NonNull ScrollView rootView,
      @NonNull CircleImageView viewVcardAvatar, @NonNull EditText viewVcardEtDisplayName,
      @NonNull ImageView viewVcardIvPresenceImage, @NonNull LinearLayout viewVcardPhonesContainer,
      @NonNull View viewVcardPhonesDivider, @NonNull TextView viewVcardPttOneAtOneButton,
      @NonNull View viewVcardPttOneAtOneDivider, @NonNull TextView viewVcardPttOneAtOneLabel,
      @NonNull LinearLayout viewVcardScreenEmailContainer,
      @NonNull TextView viewVcardScreenEmailTitle,
      @NonNull TextView viewVcardScreenReRequestPresenceAuthorization,
      @NonNull TextView viewVcardSendImButton, @NonNull View viewVcardSendImDivider,
      @NonNull TextView viewVcardSendImTitle, @NonNull TextView viewVcardSoftphoneButton,
      @NonNull View viewVcardSoftphoneDivider, @NonNull TextView viewVcardSoftphoneTitle,
      @NonNull TextView viewVcardTvContactCompany, @NonNull TextView viewVcardTvContactNameInfo,
      @NonNull TextView viewVcardTvDisplayName, @NonNull TextView viewVcardTvUsername,
      @NonNull TextView viewVcardTvUsernameTitle, @NonNull TextView viewVcardUrlButton,
      @NonNull View viewVcardUrlDivider, @NonNull TextView viewVcardUrlTitle,
      @NonNull TextView viewVcardVccsButton, @NonNull View viewVcardVccsDivider,
      @NonNull TextView viewVcardVccsTitle) {
    this.rootView = rootView;
    this.viewVcardAvatar = viewVcardAvatar;
    this.viewVcardEtDisplayName = viewVcardEtDisplayName;
    this.viewVcardIvPresenceImage = viewVcardIvPresenceImage;
    this.viewVcardPhonesContainer = viewVcardPhonesContainer;
    this.viewVcardPhonesDivider = viewVcardPhonesDivider;
    this.viewVcardPttOneAtOneButton = viewVcardPttOneAtOneButton;
    this.viewVcardPttOneAtOneDivider = viewVcardPttOneAtOneDivider;
    this.viewVcardPttOneAtOneLabel = viewVcardPttOneAtOneLabel;
    this.viewVcardScreenEmailContainer = viewVcardScreenEmailContainer;
    this.viewVcardScreenEmailTitle = viewVcardScreenEmailTitle;
    this.viewVcardScreenReRequestPresenceAuthorization = viewVcardScreenReRequestPresenceAuthorization;
    this.viewVcardSendImButton = viewVcardSendImButton;
    this.viewVcardSendImDivider = viewVcardSendImDivider;
    this.viewVcardSendImTitle = viewVcardSendImTitle;
    this.viewVcardSoftphoneButton = viewVcardSoftphoneButton;
    this.viewVcardSoftphoneDivider = viewVcardSoftphoneDivider;
    this.viewVcardSoftphoneTitle = viewVcardSoftphoneTitle;
    this.viewVcardTvContactCompany = viewVcardTvContactCompany;
    this.viewVcardTvContactNameInfo = viewVcardTvContactNameInfo;
    this.viewVcardTvDisplayName = viewVcardTvDisplayName;
    this.viewVcardTvUsername = viewVcardTvUsername;
    this.viewVcardTvUsernameTitle = viewVcardTvUsernameTitle;
    this.viewVcardUrlButton = viewVcardUrlButton;
    this.viewVcardUrlDivider = viewVcardUrlDivider;
    this.viewVcardUrlTitle = viewVcardUrlTitle;
    this.viewVcardVccsButton = viewVcardVccsButton;
    this.viewVcardVccsDivider = viewVcardVccsDivider;
    this.viewVcardVccsTitle = viewVcardVccsTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView itself; every other field is one of its descendants found by bind.
    return rootView;
  }

  @NonNull
  public static ViewVcardScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent, and the root is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVcardScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater. With attachToParent true, the root is added to
    // parent afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_vcard_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVcardScreenBinding bind(@NonNull View rootView) {
    // The first view that is not found ends the lookups and is named in the exception.
    int id;
    // Each step stores the id before its lookup, so when the block is left early, id still holds
    // the one that failed. For example, if both the softphone title and the URL button are absent,
    // the scan stops at view_vcard_softphone_title and the message ends in
    // id/view_vcard_softphone_title.
    missingId: {
      id = R.id.view_vcard_avatar;
      // findViewById checks the root and then its descendants, so if an id is duplicated, the
      // first view found is the one bound.
      CircleImageView viewVcardAvatar = rootView.findViewById(id);
      if (viewVcardAvatar == null) {
        break missingId;
      }

      id = R.id.view_vcard_et_display_name;
      // The generic result is cast on assignment. A view of the wrong class under this id
      // therefore throws ClassCastException here, rather than the missing-view exception.
      EditText viewVcardEtDisplayName = rootView.findViewById(id);
      if (viewVcardEtDisplayName == null) {
        break missingId;
      }

      id = R.id.view_vcard_iv_presence_image;
      ImageView viewVcardIvPresenceImage = rootView.findViewById(id);
      if (viewVcardIvPresenceImage == null) {
        break missingId;
      }

      id = R.id.view_vcard_phones_container;
      LinearLayout viewVcardPhonesContainer = rootView.findViewById(id);
      if (viewVcardPhonesContainer == null) {
        break missingId;
      }

      id = R.id.view_vcard_phones_divider;
      View viewVcardPhonesDivider = rootView.findViewById(id);
      if (viewVcardPhonesDivider == null) {
        break missingId;
      }

      id = R.id.view_vcard_ptt_one_at_one_button;
      TextView viewVcardPttOneAtOneButton = rootView.findViewById(id);
      if (viewVcardPttOneAtOneButton == null) {
        break missingId;
      }

      id = R.id.view_vcard_ptt_one_at_one_divider;
      View viewVcardPttOneAtOneDivider = rootView.findViewById(id);
      if (viewVcardPttOneAtOneDivider == null) {
        break missingId;
      }

      id = R.id.view_vcard_ptt_one_at_one_label;
      TextView viewVcardPttOneAtOneLabel = rootView.findViewById(id);
      if (viewVcardPttOneAtOneLabel == null) {
        break missingId;
      }

      id = R.id.view_vcard_screen_email_container;
      LinearLayout viewVcardScreenEmailContainer = rootView.findViewById(id);
      if (viewVcardScreenEmailContainer == null) {
        break missingId;
      }

      id = R.id.view_vcard_screen_email_title;
      TextView viewVcardScreenEmailTitle = rootView.findViewById(id);
      if (viewVcardScreenEmailTitle == null) {
        break missingId;
      }

      id = R.id.view_vcard_screen_re_request_presence_authorization;
      // Looked up between the email title and the send IM button, following the alphabetical order
      // of the ids.
      TextView viewVcardScreenReRequestPresenceAuthorization = rootView.findViewById(id);
      if (viewVcardScreenReRequestPresenceAuthorization == null) {
        break missingId;
      }

      id = R.id.view_vcard_send_im_button;
      // Each action row costs three lookups, made in the order button, divider, title. A row
      // missing only its title fails after its button and divider have already been found.
      TextView viewVcardSendImButton = rootView.findViewById(id);
      if (viewVcardSendImButton == null) {
        break missingId;
      }

      id = R.id.view_vcard_send_im_divider;
      View viewVcardSendImDivider = rootView.findViewById(id);
      if (viewVcardSendImDivider == null) {
        break missingId;
      }

      id = R.id.view_vcard_send_im_title;
      TextView viewVcardSendImTitle = rootView.findViewById(id);
      if (viewVcardSendImTitle == null) {
        break missingId;
      }

      id = R.id.view_vcard_softphone_button;
      TextView viewVcardSoftphoneButton = rootView.findViewById(id);
      if (viewVcardSoftphoneButton == null) {
        break missingId;
      }

      id = R.id.view_vcard_softphone_divider;
      View viewVcardSoftphoneDivider = rootView.findViewById(id);
      if (viewVcardSoftphoneDivider == null) {
        break missingId;
      }

      id = R.id.view_vcard_softphone_title;
      TextView viewVcardSoftphoneTitle = rootView.findViewById(id);
      if (viewVcardSoftphoneTitle == null) {
        break missingId;
      }

      // Company, name info, display name, username and username title are all required TextViews.
      // A missing one fails bind just like the action rows, so none of them is optional.
      id = R.id.view_vcard_tv_contact_company;
      TextView viewVcardTvContactCompany = rootView.findViewById(id);
      if (viewVcardTvContactCompany == null) {
        break missingId;
      }

      id = R.id.view_vcard_tv_contact_name_info;
      TextView viewVcardTvContactNameInfo = rootView.findViewById(id);
      if (viewVcardTvContactNameInfo == null) {
        break missingId;
      }

      id = R.id.view_vcard_tv_display_name;
      TextView viewVcardTvDisplayName = rootView.findViewById(id);
      if (viewVcardTvDisplayName == null) {
        break missingId;
      }

      id = R.id.view_vcard_tv_username;
      TextView viewVcardTvUsername = rootView.findViewById(id);
      if (viewVcardTvUsername == null) {
        break missingId;
      }

      id = R.id.view_vcard_tv_username_title;
      TextView viewVcardTvUsernameTitle = rootView.findViewById(id);
      if (viewVcardTvUsernameTitle == null) {
        break missingId;
      }

      id = R.id.view_vcard_url_button;
      TextView viewVcardUrlButton = rootView.findViewById(id);
      if (viewVcardUrlButton == null) {
        break missingId;
      }

      id = R.id.view_vcard_url_divider;
      View viewVcardUrlDivider = rootView.findViewById(id);
      if (viewVcardUrlDivider == null) {
        break missingId;
      }

      id = R.id.view_vcard_url_title;
      TextView viewVcardUrlTitle = rootView.findViewById(id);
      if (viewVcardUrlTitle == null) {
        break missingId;
      }

      id = R.id.view_vcard_vccs_button;
      TextView viewVcardVccsButton = rootView.findViewById(id);
      if (viewVcardVccsButton == null) {
        break missingId;
      }

      id = R.id.view_vcard_vccs_divider;
      View viewVcardVccsDivider = rootView.findViewById(id);
      if (viewVcardVccsDivider == null) {
        break missingId;
      }

      id = R.id.view_vcard_vccs_title;
      TextView viewVcardVccsTitle = rootView.findViewById(id);
      if (viewVcardVccsTitle == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ScrollView throws ClassCastException only
      // after all 29 lookups have succeeded.
      return new ViewVcardScreenBinding((ScrollView) rootView, viewVcardAvatar,
          viewVcardEtDisplayName, viewVcardIvPresenceImage, viewVcardPhonesContainer,
          viewVcardPhonesDivider, viewVcardPttOneAtOneButton, viewVcardPttOneAtOneDivider,
          viewVcardPttOneAtOneLabel, viewVcardScreenEmailContainer, viewVcardScreenEmailTitle,
          viewVcardScreenReRequestPresenceAuthorization, viewVcardSendImButton,
          viewVcardSendImDivider, viewVcardSendImTitle, viewVcardSoftphoneButton,
          viewVcardSoftphoneDivider, viewVcardSoftphoneTitle, viewVcardTvContactCompany,
          viewVcardTvContactNameInfo, viewVcardTvDisplayName, viewVcardTvUsername,
          viewVcardTvUsernameTitle, viewVcardUrlButton, viewVcardUrlDivider, viewVcardUrlTitle,
          viewVcardVccsButton, viewVcardVccsDivider, viewVcardVccsTitle);
    }
    // getResourceName turns the numeric id into package:id/name text, which is what the exception
    // message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
