/*
 * Holds typed references to the views of the contact_edit_screen_content layout, whose root must
 * be a ScrollView. The inflate overloads create the layout and pass its root to bind.
 * ContactEditScreenLayoutBinding also calls bind on the content view it finds inside its own
 * layout, so this class works both as a standalone binding and as a nested one. bind looks up
 * twenty-one ids in order and reaches the private constructor only when all are present, so every
 * field of an instance is non-null; the first absent id is reported in a NullPointerException.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ContactEditScreenContentBinding implements ViewBinding {
  /**
   * Returned by getRoot and the same object as contactEditPScrollview, which bind takes from the
   * root rather than looking up by id.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout contactEditEmailAdd;

  @NonNull
  public final LinearLayout contactEditEmailBlock;

  @NonNull
  public final LinearLayout contactEditEmailContainer;

  /**
   * Each name-style entry has both a TextInputEditText field and a separate TextInputLayout field.
   * Both are required lookups, so the wrapping layout and the edit field must each carry their own
   * id.
   */
  @NonNull
  public final TextInputEditText contactEditMiddleName;

  @NonNull
  public final TextInputLayout contactEditMiddleNameLayout;

  @NonNull
  public final TextInputEditText contactEditPCompany;

  @NonNull
  public final TextInputLayout contactEditPCompanyContainer;

  @NonNull
  public final ImageView contactEditPContactImage;

  @NonNull
  public final TextInputEditText contactEditPLastName;

  @NonNull
  public final TextInputLayout contactEditPLastNameLayout;

  @NonNull
  public final TextInputEditText contactEditPName;

  @NonNull
  public final TextInputLayout contactEditPNameLayout;

  @NonNull
  public final LinearLayout contactEditPPhoneAdd;

  @NonNull
  public final LinearLayout contactEditPPhonesContainer;

  @NonNull
  public final TextInputLayout contactEditPPrefixLayout;

  @NonNull
  public final TextInputEditText contactEditPPrefixName;

  @NonNull
  public final TextView contactEditPPresenceExtension;

  /**
   * Not looked up by id: bind assigns the root view here. When this binding is nested, that root
   * is the view ContactEditScreenLayoutBinding found under contact_edit_screen_content_layout.
   */
  @NonNull
  public final ScrollView contactEditPScrollview;

  @NonNull
  public final TextInputLayout contactEditPSuffixLayout;

  @NonNull
  public final TextInputEditText contactEditPSuffixName;

  @NonNull
  public final ProgressBar contactEditProgress;

  @NonNull
  public final TextView contactEditScreenPhonesTitle;

  /**
   * Private and called only by bind, after every lookup has succeeded; rootView and
   * contactEditPScrollview arrive as one object.
   */
  private ContactEditScreenContentBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout contactEditEmailAdd, @NonNull LinearLayout contactEditEmailBlock,
      @NonNull LinearLayout contactEditEmailContainer,
      @NonNull TextInputEditText contactEditMiddleName,
      @NonNull TextInputLayout contactEditMiddleNameLayout,
      @NonNull TextInputEditText contactEditPCompany,
      @NonNull TextInputLayout contactEditPCompanyContainer, @NonNull ImageView contactEditPContactImage,
      @NonNull TextInputEditText contactEditPLastName,
      @NonNull TextInputLayout contactEditPLastNameLayout, @NonNull TextInputEditText contactEditPName,
      @NonNull TextInputLayout contactEditPNameLayout, @NonNull LinearLayout contactEditPPhoneAdd,
      @NonNull LinearLayout contactEditPPhonesContainer,
      @NonNull TextInputLayout contactEditPPrefixLayout,
      @NonNull TextInputEditText contactEditPPrefixName,
      @NonNull TextView contactEditPPresenceExtension, @NonNull ScrollView contactEditPScrollview,
      @NonNull TextInputLayout contactEditPSuffixLayout,
      @NonNull TextInputEditText contactEditPSuffixName, @NonNull ProgressBar contactEditProgress,
      @NonNull TextView contactEditScreenPhonesTitle) {
    this.rootView = rootView;
    this.contactEditEmailAdd = contactEditEmailAdd;
    this.contactEditEmailBlock = contactEditEmailBlock;
    this.contactEditEmailContainer = contactEditEmailContainer;
    this.contactEditMiddleName = contactEditMiddleName;
    this.contactEditMiddleNameLayout = contactEditMiddleNameLayout;
    this.contactEditPCompany = contactEditPCompany;
    this.contactEditPCompanyContainer = contactEditPCompanyContainer;
    this.contactEditPContactImage = contactEditPContactImage;
    this.contactEditPLastName = contactEditPLastName;
    this.contactEditPLastNameLayout = contactEditPLastNameLayout;
    this.contactEditPName = contactEditPName;
    this.contactEditPNameLayout = contactEditPNameLayout;
    this.contactEditPPhoneAdd = contactEditPPhoneAdd;
    this.contactEditPPhonesContainer = contactEditPPhonesContainer;
    this.contactEditPPrefixLayout = contactEditPPrefixLayout;
    this.contactEditPPrefixName = contactEditPPrefixName;
    this.contactEditPPresenceExtension = contactEditPPresenceExtension;
    this.contactEditPScrollview = contactEditPScrollview;
    this.contactEditPSuffixLayout = contactEditPSuffixLayout;
    this.contactEditPSuffixName = contactEditPSuffixName;
    this.contactEditProgress = contactEditProgress;
    this.contactEditScreenPhonesTitle = contactEditScreenPhonesTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Gives the ScrollView handed to bind, which for the inflate overloads is the newly inflated
    // root.
    return rootView;
  }

  @NonNull
  public static ContactEditScreenContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against a container, and the
    // view stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEditScreenContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned root stays the new ScrollView rather than the
    // parent. A true attachToParent needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.contact_edit_screen_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEditScreenContentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labeled block: a break skips the return and leaves id at the failing lookup for the message.
    // For example, if contact_edit_p_last_name_layout is missing, the nine earlier lookups
    // succeed, id holds R.id.contact_edit_p_last_name_layout, and the lookups after it are
    // skipped.
    missingId: {
      id = R.id.contact_edit_email_add;
      LinearLayout contactEditEmailAdd = rootView.findViewById(id);
      if (contactEditEmailAdd == null) {
        break missingId;
      }

      id = R.id.contact_edit_email_block;
      LinearLayout contactEditEmailBlock = rootView.findViewById(id);
      if (contactEditEmailBlock == null) {
        break missingId;
      }

      id = R.id.contact_edit_email_container;
      LinearLayout contactEditEmailContainer = rootView.findViewById(id);
      if (contactEditEmailContainer == null) {
        break missingId;
      }

      id = R.id.contact_edit_middle_name;
      // Assigning to TextInputEditText casts the found view, so a plain EditText with this id
      // would throw ClassCastException rather than the missing-view exception.
      TextInputEditText contactEditMiddleName = rootView.findViewById(id);
      if (contactEditMiddleName == null) {
        break missingId;
      }

      id = R.id.contact_edit_middle_name_layout;
      TextInputLayout contactEditMiddleNameLayout = rootView.findViewById(id);
      if (contactEditMiddleNameLayout == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_company;
      TextInputEditText contactEditPCompany = rootView.findViewById(id);
      if (contactEditPCompany == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_company_container;
      TextInputLayout contactEditPCompanyContainer = rootView.findViewById(id);
      if (contactEditPCompanyContainer == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_contact_image;
      ImageView contactEditPContactImage = rootView.findViewById(id);
      if (contactEditPContactImage == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_last_name;
      TextInputEditText contactEditPLastName = rootView.findViewById(id);
      if (contactEditPLastName == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_last_name_layout;
      TextInputLayout contactEditPLastNameLayout = rootView.findViewById(id);
      if (contactEditPLastNameLayout == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_name;
      TextInputEditText contactEditPName = rootView.findViewById(id);
      if (contactEditPName == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_name_layout;
      TextInputLayout contactEditPNameLayout = rootView.findViewById(id);
      if (contactEditPNameLayout == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_phone_add;
      LinearLayout contactEditPPhoneAdd = rootView.findViewById(id);
      if (contactEditPPhoneAdd == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_phones_container;
      LinearLayout contactEditPPhonesContainer = rootView.findViewById(id);
      if (contactEditPPhonesContainer == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_prefix_layout;
      TextInputLayout contactEditPPrefixLayout = rootView.findViewById(id);
      if (contactEditPPrefixLayout == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_prefix_name;
      TextInputEditText contactEditPPrefixName = rootView.findViewById(id);
      if (contactEditPPrefixName == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_presence_extension;
      TextView contactEditPPresenceExtension = rootView.findViewById(id);
      if (contactEditPPresenceExtension == null) {
        break missingId;
      }

      // Uses the root with no id check and no update to id. Because this line sits between
      // lookups, a root that is not a ScrollView is detected only after the first seventeen
      // lookups succeed, and it then fails with ClassCastException.
      ScrollView contactEditPScrollview = (ScrollView) rootView;

      id = R.id.contact_edit_p_suffix_layout;
      TextInputLayout contactEditPSuffixLayout = rootView.findViewById(id);
      if (contactEditPSuffixLayout == null) {
        break missingId;
      }

      id = R.id.contact_edit_p_suffix_name;
      TextInputEditText contactEditPSuffixName = rootView.findViewById(id);
      if (contactEditPSuffixName == null) {
        break missingId;
      }

      id = R.id.contact_edit_progress;
      ProgressBar contactEditProgress = rootView.findViewById(id);
      if (contactEditProgress == null) {
        break missingId;
      }

      id = R.id.contact_edit_screen_phones_title;
      TextView contactEditScreenPhonesTitle = rootView.findViewById(id);
      if (contactEditScreenPhonesTitle == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups and the root cast have succeeded; the root is
      // cast once more for the rootView field.
      return new ContactEditScreenContentBinding((ScrollView) rootView, contactEditEmailAdd,
          contactEditEmailBlock, contactEditEmailContainer, contactEditMiddleName,
          contactEditMiddleNameLayout, contactEditPCompany, contactEditPCompanyContainer,
          contactEditPContactImage, contactEditPLastName, contactEditPLastNameLayout,
          contactEditPName, contactEditPNameLayout, contactEditPPhoneAdd, contactEditPPhonesContainer,
          contactEditPPrefixLayout, contactEditPPrefixName, contactEditPPresenceExtension,
          contactEditPScrollview, contactEditPSuffixLayout, contactEditPSuffixName,
          contactEditProgress, contactEditScreenPhonesTitle);
    }
    // getResourceName yields the package:type/entry form, so the message names the missing view,
    // for example ending in id/contact_edit_progress, rather than printing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
