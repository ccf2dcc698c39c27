/*
 * inflate creates the layout, bind finds twelve views by id, and the constructor stores them with
 * the root in public final fields. The lookups follow the alphabetical order of the ids. The
 * included default channel layout is wrapped in its own PttChannelsAllChannelItemBinding. Once
 * constructed, the object is never changed; callers use its fields and getRoot.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

/**
 * Typed references to the views of ptt_channels: the push-to-talk channel lists; ContactListPtt looks the views up itself.
 */
public final class PttChannelsBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind casts the given view to LinearLayout to fill it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView pttChannelsAllChannels;

  @NonNull
  public final TextView pttChannelsAllChannelsDisabled;

  @NonNull
  public final TextView pttChannelsConnectionStatus;

  /**
   * Bound from ptt_channels_default_channel, a different id from the one behind
   * pttDefaultChannelDefined.
   */
  @NonNull
  public final LinearLayout pttChannelsDefaultChannel;

  @NonNull
  public final TextView pttChannelsLocationServicesNotRunning;

  @NonNull
  public final TextView pttChannelsMissingPermission;

  @NonNull
  public final TextView pttChannelsNoChannelsAvailable;

  @NonNull
  public final RecyclerView pttChannelsPinnedChannels;

  @NonNull
  public final TextView pttChannelsPinnedLabel;

  /**
   * Holds not a view but a nested binding, built by PttChannelsAllChannelItemBinding.bind on the
   * view with id ptt_default_channel_defined.
   */
  @NonNull
  public final PttChannelsAllChannelItemBinding pttDefaultChannelDefined;

  @NonNull
  public final TextView pttIsMuted;

  @NonNull
  public final TextView pttTapToSetDefault;

  private PttChannelsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView pttChannelsAllChannels,
      @NonNull TextView pttChannelsAllChannelsDisabled,
      @NonNull TextView pttChannelsConnectionStatus,
      @NonNull LinearLayout pttChannelsDefaultChannel,
      @NonNull TextView pttChannelsLocationServicesNotRunning,
      @NonNull TextView pttChannelsMissingPermission,
      @NonNull TextView pttChannelsNoChannelsAvailable,
      @NonNull RecyclerView pttChannelsPinnedChannels, @NonNull TextView pttChannelsPinnedLabel,
      @NonNull PttChannelsAllChannelItemBinding pttDefaultChannelDefined,
      @NonNull TextView pttIsMuted, @NonNull TextView pttTapToSetDefault) {
    this.rootView = rootView;
    this.pttChannelsAllChannels = pttChannelsAllChannels;
    this.pttChannelsAllChannelsDisabled = pttChannelsAllChannelsDisabled;
    this.pttChannelsConnectionStatus = pttChannelsConnectionStatus;
    this.pttChannelsDefaultChannel = pttChannelsDefaultChannel;
    this.pttChannelsLocationServicesNotRunning = pttChannelsLocationServicesNotRunning;
    this.pttChannelsMissingPermission = pttChannelsMissingPermission;
    this.pttChannelsNoChannelsAvailable = pttChannelsNoChannelsAvailable;
    this.pttChannelsPinnedChannels = pttChannelsPinnedChannels;
    this.pttChannelsPinnedLabel = pttChannelsPinnedLabel;
    this.pttDefaultChannelDefined = pttDefaultChannelDefined;
    this.pttIsMuted = pttIsMuted;
    this.pttTapToSetDefault = pttTapToSetDefault;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to parent afterwards, so parent may be null only
    // when attachToParent is false. bind runs on the layout's own root in both cases.
    View root = inflater.inflate(R.layout.ptt_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttChannelsBinding bind(@NonNull View rootView) {
    // The first view that is not found ends the lookups and is named in the exception.
    int id;
    // Each lookup sets id first, and a null result breaks out of this labeled block, skipping the
    // constructor. Because the lookups go in alphabetical id order, the reported id is the
    // alphabetically first missing view.
    missingId: {
      id = R.id.ptt_channels_all_channels;
      RecyclerView pttChannelsAllChannels = rootView.findViewById(id);
      if (pttChannelsAllChannels == null) {
        break missingId;
      }

      id = R.id.ptt_channels_all_channels_disabled;
      TextView pttChannelsAllChannelsDisabled = rootView.findViewById(id);
      if (pttChannelsAllChannelsDisabled == null) {
        break missingId;
      }

      id = R.id.ptt_channels_connection_status;
      TextView pttChannelsConnectionStatus = rootView.findViewById(id);
      if (pttChannelsConnectionStatus == null) {
        break missingId;
      }

      id = R.id.ptt_channels_default_channel;
      LinearLayout pttChannelsDefaultChannel = rootView.findViewById(id);
      if (pttChannelsDefaultChannel == null) {
        break missingId;
      }

      id = R.id.ptt_channels_location_services_not_running;
      TextView pttChannelsLocationServicesNotRunning = rootView.findViewById(id);
      if (pttChannelsLocationServicesNotRunning == null) {
        break missingId;
      }

      id = R.id.ptt_channels_missing_permission;
      TextView pttChannelsMissingPermission = rootView.findViewById(id);
      if (pttChannelsMissingPermission == null) {
        break missingId;
      }

      id = R.id.ptt_channels_no_channels_available;
      TextView pttChannelsNoChannelsAvailable = rootView.findViewById(id);
      if (pttChannelsNoChannelsAvailable == null) {
        break missingId;
      }

      id = R.id.ptt_channels_pinned_channels;
      RecyclerView pttChannelsPinnedChannels = rootView.findViewById(id);
      if (pttChannelsPinnedChannels == null) {
        break missingId;
      }

      id = R.id.ptt_channels_pinned_label;
      TextView pttChannelsPinnedLabel = rootView.findViewById(id);
      if (pttChannelsPinnedLabel == null) {
        break missingId;
      }

      id = R.id.ptt_default_channel_defined;
      // Looked up as a plain View, because only the binding built from it is kept.
      View pttDefaultChannelDefined = rootView.findViewById(id);
      if (pttDefaultChannelDefined == null) {
        break missingId;
      }
      // The nested binding is built here, between the lookups; if one of the last two views is
      // then missing, it is dropped along with everything else.
      PttChannelsAllChannelItemBinding binding_pttDefaultChannelDefined = PttChannelsAllChannelItemBinding.bind(pttDefaultChannelDefined);

      id = R.id.ptt_is_muted;
      TextView pttIsMuted = rootView.findViewById(id);
      if (pttIsMuted == null) {
        break missingId;
      }

      id = R.id.ptt_tap_to_set_default;
      TextView pttTapToSetDefault = rootView.findViewById(id);
      if (pttTapToSetDefault == null) {
        break missingId;
      }

      // The cast requires the root of ptt_channels to be a LinearLayout; another root type fails
      // with ClassCastException.
      return new PttChannelsBinding((LinearLayout) rootView, pttChannelsAllChannels,
          pttChannelsAllChannelsDisabled, pttChannelsConnectionStatus, pttChannelsDefaultChannel,
          pttChannelsLocationServicesNotRunning, pttChannelsMissingPermission,
          pttChannelsNoChannelsAvailable, pttChannelsPinnedChannels, pttChannelsPinnedLabel,
          binding_pttDefaultChannelDefined, pttIsMuted, pttTapToSetDefault);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
