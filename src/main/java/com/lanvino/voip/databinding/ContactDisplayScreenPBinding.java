/*
 * Holds typed references to the views of the contact_display_screen_p layout, so callers need not
 * look each one up. Either inflate overload creates the layout and passes its root to bind, or a
 * caller hands an existing root straight to bind. bind looks up each required id under that root
 * and calls the private constructor only after every lookup succeeds, so every field of a returned
 * instance is non-null. A missing id ends bind with a NullPointerException that names that id, and
 * a root that is not a LinearLayout fails its cast. Instances keep no other state and never query
 * the tree again after construction.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Instances come only from bind, reached either directly with a root that already holds the layout
 * or through an inflate overload.
 */
public final class ContactDisplayScreenPBinding implements ViewBinding {
  /**
   * Returned by getRoot and the same object as contactDisplayScreenRoot, because bind fills that
   * field with the root itself rather than with a lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactDisplayScreenAddFriend;

  @NonNull
  public final ConstraintLayout contactDisplayScreenAvatarAndName;

  @NonNull
  public final LinearLayout contactDisplayScreenBasicInfo;

  @NonNull
  public final TextView contactDisplayScreenCompany;

  /**
   * In the layout this view must be a CircleImageView from the circleimageview library, since bind
   * assigns the lookup result to that type and any other class fails the cast.
   */
  @NonNull
  public final CircleImageView contactDisplayScreenContactImage;

  @NonNull
  public final RelativeLayout contactDisplayScreenContactImageHolder;

  @NonNull
  public final LinearLayout contactDisplayScreenDetailsHolder;

  /**
   * Typed only as View, as are the two other divider fields, so any view class with this id passes
   * the lookup.
   */
  @NonNull
  public final View contactDisplayScreenDivider;

  @NonNull
  public final View contactDisplayScreenMailDivider;

  @NonNull
  public final LinearLayout contactDisplayScreenMailItems;

  @NonNull
  public final TextView contactDisplayScreenMailTitle;

  @NonNull
  public final TextView contactDisplayScreenName;

  @NonNull
  public final LinearLayout contactDisplayScreenPhonesContainer;

  @NonNull
  public final LinearLayout contactDisplayScreenPhonesFakeList;

  @NonNull
  public final ImageView contactDisplayScreenPresenceImage;

  @NonNull
  public final ProgressBar contactDisplayScreenProgress;

  /**
   * Not found by id: bind assigns the root view here, so this field and getRoot() return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout contactDisplayScreenRoot;

  @NonNull
  public final TextView contactDisplayScreenSendImButton;

  @NonNull
  public final View contactDisplayScreenSendImDivider;

  @NonNull
  public final TextView contactDisplayScreenSendImTitle;

  /**
   * Private and called only from bind once every lookup has succeeded; it stores each reference as
   * given.
   */
  private ContactDisplayScreenPBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contactDisplayScreenAddFriend,
      @NonNull ConstraintLayout contactDisplayScreenAvatarAndName,
      @NonNull LinearLayout contactDisplayScreenBasicInfo,
      @NonNull TextView contactDisplayScreenCompany,
      @NonNull CircleImageView contactDisplayScreenContactImage,
      @NonNull RelativeLayout contactDisplayScreenContactImageHolder,
      @NonNull LinearLayout contactDisplayScreenDetailsHolder,
      @NonNull View contactDisplayScreenDivider, @NonNull View contactDisplayScreenMailDivider,
      @NonNull LinearLayout contactDisplayScreenMailItems,
      @NonNull TextView contactDisplayScreenMailTitle, @NonNull TextView contactDisplayScreenName,
      @NonNull LinearLayout contactDisplayScreenPhonesContainer,
      @NonNull LinearLayout contactDisplayScreenPhonesFakeList,
      @NonNull ImageView contactDisplayScreenPresenceImage,
      @NonNull ProgressBar contactDisplayScreenProgress,
      @NonNull LinearLayout contactDisplayScreenRoot,
      @NonNull TextView contactDisplayScreenSendImButton,
      @NonNull View contactDisplayScreenSendImDivider,
      @NonNull TextView contactDisplayScreenSendImTitle) {
    this.rootView = rootView;
    this.contactDisplayScreenAddFriend = contactDisplayScreenAddFriend;
    this.contactDisplayScreenAvatarAndName = contactDisplayScreenAvatarAndName;
    this.contactDisplayScreenBasicInfo = contactDisplayScreenBasicInfo;
    this.contactDisplayScreenCompany = contactDisplayScreenCompany;
    this.contactDisplayScreenContactImage = contactDisplayScreenContactImage;
    this.contactDisplayScreenContactImageHolder = contactDisplayScreenContactImageHolder;
    this.contactDisplayScreenDetailsHolder = contactDisplayScreenDetailsHolder;
    this.contactDisplayScreenDivider = contactDisplayScreenDivider;
    this.contactDisplayScreenMailDivider = contactDisplayScreenMailDivider;
    this.contactDisplayScreenMailItems = contactDisplayScreenMailItems;
    this.contactDisplayScreenMailTitle = contactDisplayScreenMailTitle;
    this.contactDisplayScreenName = contactDisplayScreenName;
    this.contactDisplayScreenPhonesContainer = contactDisplayScreenPhonesContainer;
    this.contactDisplayScreenPhonesFakeList = contactDisplayScreenPhonesFakeList;
    this.contactDisplayScreenPresenceImage = contactDisplayScreenPresenceImage;
    this.contactDisplayScreenProgress = contactDisplayScreenProgress;
    this.contactDisplayScreenRoot = contactDisplayScreenRoot;
    this.contactDisplayScreenSendImButton = contactDisplayScreenSendImButton;
    this.contactDisplayScreenSendImDivider = contactDisplayScreenSendImDivider;
    this.contactDisplayScreenSendImTitle = contactDisplayScreenSendImTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // For the inflate overloads this is the freshly inflated layout root; for a direct bind call
    // it is the view the caller passed.
    return rootView;
  }

  @NonNull
  public static ContactDisplayScreenPBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout_ attributes get no container to resolve against,
    // and the view is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactDisplayScreenPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent serves only to build the root's layout
    // parameters. LayoutInflater returns the parent when it attaches, so letting addView below do
    // the attaching keeps the returned root, and the binding, on the new layout.
    View root = inflater.inflate(R.layout.contact_display_screen_p, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, because this call dereferences it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDisplayScreenPBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labeled block: a failed lookup breaks out of it, skips the return and falls through to the
    // throw, with id still holding the id that failed. For example, if
    // contact_display_screen_company is absent, the three earlier lookups succeed, id holds
    // R.id.contact_display_screen_company, and the later lookups never run.
    missingId: {
      id = R.id.contact_display_screen_add_friend;
      // findViewById checks rootView and its descendants. The result is cast to the declared type,
      // so a view of another class carrying this id throws ClassCastException instead of taking
      // the null path.
      TextView contactDisplayScreenAddFriend = rootView.findViewById(id);
      if (contactDisplayScreenAddFriend == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_avatar_and_name;
      ConstraintLayout contactDisplayScreenAvatarAndName = rootView.findViewById(id);
      if (contactDisplayScreenAvatarAndName == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_basic_info;
      LinearLayout contactDisplayScreenBasicInfo = rootView.findViewById(id);
      if (contactDisplayScreenBasicInfo == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_company;
      TextView contactDisplayScreenCompany = rootView.findViewById(id);
      if (contactDisplayScreenCompany == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_contact_image;
      CircleImageView contactDisplayScreenContactImage = rootView.findViewById(id);
      if (contactDisplayScreenContactImage == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_contact_image_holder;
      RelativeLayout contactDisplayScreenContactImageHolder = rootView.findViewById(id);
      if (contactDisplayScreenContactImageHolder == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_details_holder;
      LinearLayout contactDisplayScreenDetailsHolder = rootView.findViewById(id);
      if (contactDisplayScreenDetailsHolder == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_divider;
      View contactDisplayScreenDivider = rootView.findViewById(id);
      if (contactDisplayScreenDivider == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_mail_divider;
      View contactDisplayScreenMailDivider = rootView.findViewById(id);
      if (contactDisplayScreenMailDivider == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_mail_items;
      LinearLayout contactDisplayScreenMailItems = rootView.findViewById(id);
      if (contactDisplayScreenMailItems == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_mail_title;
      TextView contactDisplayScreenMailTitle = rootView.findViewById(id);
      if (contactDisplayScreenMailTitle == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_name;
      TextView contactDisplayScreenName = rootView.findViewById(id);
      if (contactDisplayScreenName == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_phones_container;
      LinearLayout contactDisplayScreenPhonesContainer = rootView.findViewById(id);
      if (contactDisplayScreenPhonesContainer == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_phones_fake_list;
      LinearLayout contactDisplayScreenPhonesFakeList = rootView.findViewById(id);
      if (contactDisplayScreenPhonesFakeList == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_presence_image;
      ImageView contactDisplayScreenPresenceImage = rootView.findViewById(id);
      if (contactDisplayScreenPresenceImage == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_progress;
      ProgressBar contactDisplayScreenProgress = rootView.findViewById(id);
      if (contactDisplayScreenProgress == null) {
        break missingId;
      }

      // Uses the root itself, with no id check and no update to id. If rootView is not a
      // LinearLayout this cast throws ClassCastException, and that happens only after the first
      // sixteen lookups have succeeded.
      LinearLayout contactDisplayScreenRoot = (LinearLayout) rootView;

      id = R.id.contact_display_screen_send_im_button;
      TextView contactDisplayScreenSendImButton = rootView.findViewById(id);
      if (contactDisplayScreenSendImButton == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_send_im_divider;
      View contactDisplayScreenSendImDivider = rootView.findViewById(id);
      if (contactDisplayScreenSendImDivider == null) {
        break missingId;
      }

      id = R.id.contact_display_screen_send_im_title;
      TextView contactDisplayScreenSendImTitle = rootView.findViewById(id);
      if (contactDisplayScreenSendImTitle == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned views. The root is cast again here for the
      // rootView field.
      return new ContactDisplayScreenPBinding((LinearLayout) rootView,
          contactDisplayScreenAddFriend, contactDisplayScreenAvatarAndName,
          contactDisplayScreenBasicInfo, contactDisplayScreenCompany, contactDisplayScreenContactImage,
          contactDisplayScreenContactImageHolder, contactDisplayScreenDetailsHolder,
          contactDisplayScreenDivider, contactDisplayScreenMailDivider, contactDisplayScreenMailItems,
          contactDisplayScreenMailTitle, contactDisplayScreenName, contactDisplayScreenPhonesContainer,
          contactDisplayScreenPhonesFakeList, contactDisplayScreenPresenceImage,
          contactDisplayScreenProgress, contactDisplayScreenRoot, contactDisplayScreenSendImButton,
          contactDisplayScreenSendImDivider, contactDisplayScreenSendImTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message ends
    // in a readable name such as id/contact_display_screen_company rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown before any instance is built, so a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
