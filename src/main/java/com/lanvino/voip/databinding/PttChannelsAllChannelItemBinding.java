/*
 * Binds the ptt_channels_all_channel_item layout, a ConstraintLayout holding two text views for a
 * channel's id and label and an image view for its pin star. inflate builds the tree and passes it
 * to bind. bind resolves the three ids in a fixed order and returns a binding with all references
 * set, or throws an exception naming the first id it cannot find. References are final and
 * captured once, so they stay tied to the views present at bind time.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class PttChannelsAllChannelItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * pttChannelId is a TextView, so it holds displayed text rather than a numeric value. The id
     * and label are declared as separate views and must be set independently.
     */
    @NonNull
    public final TextView pttChannelId;

    @NonNull
    public final TextView pttChannelLabel;

    @NonNull
    public final ImageView pttChannelPinStar;

    private PttChannelsAllChannelItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView pttChannelId, @NonNull TextView pttChannelLabel,
            @NonNull ImageView pttChannelPinStar) {
        this.rootView = rootView;
        this.pttChannelId = pttChannelId;
        this.pttChannelLabel = pttChannelLabel;
        this.pttChannelPinStar = pttChannelPinStar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PttChannelsAllChannelItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is only used for layout params during inflation, and attachment happens with
     * addView afterwards. attachToParent true with a null parent throws NullPointerException at
     * that call.
     */
    @NonNull
    public static PttChannelsAllChannelItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ptt_channels_all_channel_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookup order is ptt_channel_id, ptt_channel_label, then ptt_channel_pin_star. For
     * example, if the label and star are both absent, the message names ptt_channel_label. The
     * root must be a ConstraintLayout, or the cast in the return statement throws
     * ClassCastException.
     */
    @NonNull
    public static PttChannelsAllChannelItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ptt_channel_id;
            TextView pttChannelId = rootView.findViewById(id);
            if (pttChannelId == null) {
                break missingId;
            }

            id = R.id.ptt_channel_label;
            TextView pttChannelLabel = rootView.findViewById(id);
            if (pttChannelLabel == null) {
                break missingId;
            }

            id = R.id.ptt_channel_pin_star;
            ImageView pttChannelPinStar = rootView.findViewById(id);
            if (pttChannelPinStar == null) {
                break missingId;
            }

            return new PttChannelsAllChannelItemBinding((ConstraintLayout) rootView, pttChannelId,
                    pttChannelLabel, pttChannelPinStar);
        }
        // Only reached after a break: id still holds the failing lookup's id, which
        // getResourceName turns into a "package:id/entry" string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
