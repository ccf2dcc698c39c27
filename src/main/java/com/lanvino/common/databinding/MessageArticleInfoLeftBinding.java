/*
 * Binds the message_article_info_left layout: a LinearLayout root that also serves as the article
 * container and holds a title, a details text, a photo and an inner text container. bind casts the
 * root first, then looks up the four children in the order details, photo, text container, title,
 * and stops at the first one missing. The binding exposes the root twice, through getRoot and
 * through messageArticleContainer.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class MessageArticleInfoLeftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not found by ID. It is the same LinearLayout instance as rootView.
   */
  @NonNull
  public final LinearLayout messageArticleContainer;

  @NonNull
  public final TextView messageArticleDetails;

  @NonNull
  public final ImageView messageArticlePhoto;

  @NonNull
  public final LinearLayout messageArticleTextContainer;

  @NonNull
  public final TextView messageArticleTitle;

  private MessageArticleInfoLeftBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout messageArticleContainer, @NonNull TextView messageArticleDetails,
      @NonNull ImageView messageArticlePhoto, @NonNull LinearLayout messageArticleTextContainer,
      @NonNull TextView messageArticleTitle) {
    this.rootView = rootView;
    this.messageArticleContainer = messageArticleContainer;
    this.messageArticleDetails = messageArticleDetails;
    this.messageArticlePhoto = messageArticlePhoto;
    this.messageArticleTextContainer = messageArticleTextContainer;
    this.messageArticleTitle = messageArticleTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageArticleInfoLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageArticleInfoLeftBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the returned view as the LinearLayout root, which the cast in bind
    // requires.
    View root = inflater.inflate(R.layout.message_article_info_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageArticleInfoLeftBinding bind(@NonNull View rootView) {
    // The root view itself is the article container
    LinearLayout messageArticleContainer = (LinearLayout) rootView;

    // The cast above runs before any lookup, so a root of another type throws ClassCastException
    // even when all children exist.
    int id;
    missingId: {
      id = R.id.message_article_details;
      TextView messageArticleDetails = rootView.findViewById(id);
      if (messageArticleDetails == null) {
        break missingId;
      }

      id = R.id.message_article_photo;
      ImageView messageArticlePhoto = rootView.findViewById(id);
      if (messageArticlePhoto == null) {
        break missingId;
      }

      // findViewById searches the whole subtree under the root, so this view can sit at any depth.
      id = R.id.message_article_text_container;
      LinearLayout messageArticleTextContainer = rootView.findViewById(id);
      if (messageArticleTextContainer == null) {
        break missingId;
      }

      id = R.id.message_article_title;
      TextView messageArticleTitle = rootView.findViewById(id);
      if (messageArticleTitle == null) {
        break missingId;
      }

      // rootView is cast again here, so both the first and second arguments refer to one object.
      return new MessageArticleInfoLeftBinding((LinearLayout) rootView, messageArticleContainer,
          messageArticleDetails, messageArticlePhoto, messageArticleTextContainer,
          messageArticleTitle);
    }
    // id still names the lookup that returned null. For example, if only the photo is absent, the
    // message names message_article_photo and the title is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
