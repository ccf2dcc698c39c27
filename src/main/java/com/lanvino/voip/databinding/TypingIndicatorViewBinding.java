/*
 * Connects a typing indicator layout that is inflated straight into a given parent instead of
 * having its own root view. inflate adds the layout's views to the parent and then binds the
 * parent, so getRoot returns that parent. bind finds the image and text views by ID anywhere under
 * the view it is given.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class TypingIndicatorViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView conversationScreenIvTyping;

  @NonNull
  public final TextView personIsTypingText;

  private TypingIndicatorViewBinding(@NonNull View rootView,
      @NonNull ImageView conversationScreenIvTyping, @NonNull TextView personIsTypingText) {
    this.rootView = rootView;
    this.conversationScreenIvTyping = conversationScreenIvTyping;
    this.personIsTypingText = personIsTypingText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent, since the layout's views need a container to be added
   * to.
   */
  @NonNull
  public static TypingIndicatorViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked before inflating so that a null parent fails with a message naming it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent; its return value is not used because the
    // lookups below search from parent.
    inflater.inflate(R.layout.typing_indicator_view, parent);
    // Binding parent means findViewById searches the whole parent subtree, not only the newly
    // added views.
    return bind(parent);
  }

  @NonNull
  public static TypingIndicatorViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.conversation_screen_ivTyping;
      ImageView conversationScreenIvTyping = rootView.findViewById(id);
      if (conversationScreenIvTyping == null) {
        break missingId;
      }

      id = R.id.person_is_typing_text;
      TextView personIsTypingText = rootView.findViewById(id);
      if (personIsTypingText == null) {
        break missingId;
      }

      // rootView is stored without a cast, so bind accepts a root of any View type.
      return new TypingIndicatorViewBinding(rootView, conversationScreenIvTyping,
          personIsTypingText);
    }
    // id still names the lookup that failed, either the typing image or the text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
