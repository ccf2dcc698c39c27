/*
 * Binds the friend_edit_screen_layout layout, whose content section is optional. bind never throws
 * for a missing ID of its own. It keeps the root and looks for the content view, delegating to
 * FriendEditScreenContentBinding.bind if it is found and storing null if it is not.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class FriendEditScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Same view as rootView, also exposed as a public field.
   */
  @NonNull
  public final View contactsEditScreenRootLayout;

  @Nullable
  public final FriendEditScreenContentBinding friendEditScreenIdContent;

  private FriendEditScreenLayoutBinding(@NonNull View rootView,
      @NonNull View contactsEditScreenRootLayout,
      @Nullable FriendEditScreenContentBinding friendEditScreenIdContent) {
    this.rootView = rootView;
    this.contactsEditScreenRootLayout = contactsEditScreenRootLayout;
    this.friendEditScreenIdContent = friendEditScreenIdContent;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendEditScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendEditScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.friend_edit_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendEditScreenLayoutBinding bind(@NonNull View rootView) {
    final View contactsEditScreenRootLayout = rootView;

    // Optional region
    final FriendEditScreenContentBinding friendEditScreenIdContent;
    int id;
    // A missing content view sets null and leaves the block, unlike the other bindings, which
    // throw. When the view is present, the nested bind still throws if that content lacks any of
    // its required views.
    optional: {
      id = R.id.friend_edit_screen_id_content;
      View friendEditScreenIdContent_ = rootView.findViewById(id);
      if (friendEditScreenIdContent_ == null) {
        friendEditScreenIdContent = null;
        break optional;
      }
      friendEditScreenIdContent = FriendEditScreenContentBinding.bind(friendEditScreenIdContent_);
    }
    return new FriendEditScreenLayoutBinding(rootView, contactsEditScreenRootLayout,
        friendEditScreenIdContent);
  }
}
