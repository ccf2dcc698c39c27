/*
 * Binds ptt_only_channels, whose FrameLayout root wraps one included layout. bind finds the
 * included view by id and hands it to PttChannelsBinding.bind. It stores the resulting nested
 * binding, so callers reach the inner views through pttOnlyChannelsContent rather than through
 * this class.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

/**
 * Typed references to the views of ptt_only_channels: the push-to-talk-only channels screen, which holds the ptt_channels layout.
 */
public final class PttOnlyChannelsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Held as a nested binding rather than a View, so the inner views are reached through its
   * fields.
   */
  @NonNull
  public final PttChannelsBinding pttOnlyChannelsContent;

  private PttOnlyChannelsBinding(@NonNull FrameLayout rootView,
      @NonNull PttChannelsBinding pttOnlyChannelsContent) {
    this.rootView = rootView;
    this.pttOnlyChannelsContent = pttOnlyChannelsContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttOnlyChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttOnlyChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ptt_only_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttOnlyChannelsBinding bind(@NonNull View rootView) {
    // The first view that is not found ends the lookups and is named in the exception.
    int id;
    missingId: {
      id = R.id.ptt_only_channels_content;
      View pttOnlyChannelsContent = rootView.findViewById(id);
      if (pttOnlyChannelsContent == null) {
        break missingId;
      }
      // Reached only once the included view exists. Any exception thrown by the nested bind passes
      // through unchanged, because the block handles only a missing outer id.
      PttChannelsBinding binding_pttOnlyChannelsContent = PttChannelsBinding.bind(pttOnlyChannelsContent);

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new PttOnlyChannelsBinding((FrameLayout) rootView, binding_pttOnlyChannelsContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
