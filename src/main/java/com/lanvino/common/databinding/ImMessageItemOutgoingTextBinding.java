/*
 * Binds the outgoing text message layout, exposing its text view, bubble and an article preview.
 * The preview is held as a nested binding rather than a plain view. Bind looks up each child in
 * order, wraps the preview view in its own binding, and throws if any id is absent. The inflate
 * methods only build the tree and then call bind.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class ImMessageItemOutgoingTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MessageArticleInfoRightBinding imItemArticlePreview;

  @NonNull
  public final LinearLayout imItemBubble;

  @NonNull
  public final TextView imItemText;

  private ImMessageItemOutgoingTextBinding(@NonNull FrameLayout rootView,
      @NonNull MessageArticleInfoRightBinding imItemArticlePreview,
      @NonNull LinearLayout imItemBubble, @NonNull TextView imItemText) {
    this.rootView = rootView;
    this.imItemArticlePreview = imItemArticlePreview;
    this.imItemBubble = imItemBubble;
    this.imItemText = imItemText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImMessageItemOutgoingTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImMessageItemOutgoingTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.im_message_item_outgoing_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImMessageItemOutgoingTextBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.im_item_article_preview;
      // The preview is first looked up as a plain View so its presence can be checked the same way
      // as the other children.
      View imItemArticlePreview = rootView.findViewById(id);
      if (imItemArticlePreview == null) {
        break missingId;
      }
      // Runs only once the preview view is known to be non-null. Any failure inside the nested
      // bind propagates from here before the bubble or text is looked up.
      MessageArticleInfoRightBinding binding_imItemArticlePreview = MessageArticleInfoRightBinding.bind(imItemArticlePreview);

      id = R.id.im_item_bubble;
      LinearLayout imItemBubble = rootView.findViewById(id);
      if (imItemBubble == null) {
        break missingId;
      }

      id = R.id.im_item_text;
      TextView imItemText = rootView.findViewById(id);
      if (imItemText == null) {
        break missingId;
      }

      // The nested binding, not the raw preview view, is stored in the field.
      return new ImMessageItemOutgoingTextBinding((FrameLayout) rootView, binding_imItemArticlePreview,
          imItemBubble, imItemText);
    }
    // Converts the id of the first missing child into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
