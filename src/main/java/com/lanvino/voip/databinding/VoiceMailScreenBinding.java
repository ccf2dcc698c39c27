/*
 * Binds voice_mail_screen: a ScrollView root around one LinearLayout container, the only view it
 * looks up. bind returns a binding when the container exists and otherwise throws, naming
 * voicemail_details_screen_llContainer. The container is returned exactly as the layout defines
 * it.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

/**
 * Typed references to the views of voice_mail_screen: the voicemail screen; one voice_mail_details_item per account is added to the container.
 */
public final class VoiceMailScreenBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Non-null once built. It is a descendant of the ScrollView rather than the root itself, so
   * views added to it scroll with the root.
   */
  @NonNull
  public final LinearLayout voicemailDetailsScreenLlContainer;

  private VoiceMailScreenBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout voicemailDetailsScreenLlContainer) {
    this.rootView = rootView;
    this.voicemailDetailsScreenLlContainer = voicemailDetailsScreenLlContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static VoiceMailScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoiceMailScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params. Attaching happens through
    // addView, so attachToParent true with a null parent fails.
    View root = inflater.inflate(R.layout.voice_mail_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoiceMailScreenBinding bind(@NonNull View rootView) {
    // The first view that is not found ends the lookups and is named in the exception.
    int id;
    missingId: {
      id = R.id.voicemail_details_screen_llContainer;
      LinearLayout voicemailDetailsScreenLlContainer = rootView.findViewById(id);
      if (voicemailDetailsScreenLlContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ScrollView.
      return new VoiceMailScreenBinding((ScrollView) rootView, voicemailDetailsScreenLlContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
