/*
 * Binds the ptt_audio_device_choice_item layout, a ConstraintLayout holding an image and a name
 * text. inflate builds the tree from the layout resource and passes it to bind. bind resolves the
 * image id first and then the name id, and returns a binding with both references set. Otherwise
 * it throws an exception naming the id it stopped at. The result keeps final references, so it
 * reflects only the views present when bind ran.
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

public final class PttAudioDeviceChoiceItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView pttAudioDeviceChoiceItemImage;

    @NonNull
    public final TextView pttAudioDeviceChoiceItemName;

    private PttAudioDeviceChoiceItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView pttAudioDeviceChoiceItemImage,
            @NonNull TextView pttAudioDeviceChoiceItemName) {
        this.rootView = rootView;
        this.pttAudioDeviceChoiceItemImage = pttAudioDeviceChoiceItemImage;
        this.pttAudioDeviceChoiceItemName = pttAudioDeviceChoiceItemName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PttAudioDeviceChoiceItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always uses attachToRoot false, so the parent's layout params apply without the
     * view being attached. The view is attached with addView only when attachToParent is true,
     * which requires a non-null parent.
     */
    @NonNull
    public static PttAudioDeviceChoiceItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ptt_audio_device_choice_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView is a ConstraintLayout containing both ids. With neither id present,
     * the message names ptt_audio_device_choice_item_image, because the search stops at the first
     * failure. A root of another type passes the lookups and then throws ClassCastException at the
     * cast.
     */
    @NonNull
    public static PttAudioDeviceChoiceItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ptt_audio_device_choice_item_image;
            ImageView pttAudioDeviceChoiceItemImage = rootView.findViewById(id);
            if (pttAudioDeviceChoiceItemImage == null) {
                break missingId;
            }

            // id is reassigned before this lookup, so a failure here reports the name id and not
            // the image id checked above.
            id = R.id.ptt_audio_device_choice_item_name;
            TextView pttAudioDeviceChoiceItemName = rootView.findViewById(id);
            if (pttAudioDeviceChoiceItemName == null) {
                break missingId;
            }

            return new PttAudioDeviceChoiceItemBinding((ConstraintLayout) rootView,
                    pttAudioDeviceChoiceItemImage, pttAudioDeviceChoiceItemName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
