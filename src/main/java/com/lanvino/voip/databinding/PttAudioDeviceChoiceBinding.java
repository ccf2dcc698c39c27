/*
 * Binds the ptt_audio_device_choice layout: a ConstraintLayout root with a header text and a
 * LinearLayout that holds the choice entries. inflate builds the tree and passes it to bind. bind
 * resolves the header first and then the items container, and returns a binding whose references
 * are all non-null. Otherwise it throws an exception naming the first id it could not find.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class PttAudioDeviceChoiceBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView pttAudioDeviceChoiceHeader;

    /**
     * The entries container is a LinearLayout. Views added to it at run time are laid out by that
     * class, not by the ConstraintLayout root.
     */
    @NonNull
    public final LinearLayout pttAudioDeviceChoiceItems;

    private PttAudioDeviceChoiceBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView pttAudioDeviceChoiceHeader,
            @NonNull LinearLayout pttAudioDeviceChoiceItems) {
        this.rootView = rootView;
        this.pttAudioDeviceChoiceHeader = pttAudioDeviceChoiceHeader;
        this.pttAudioDeviceChoiceItems = pttAudioDeviceChoiceItems;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PttAudioDeviceChoiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * LayoutInflater is called with attachToRoot false, so the parent only shapes layout params.
     * When attachToParent is true, addView is called on the parent, which must then be non-null.
     */
    @NonNull
    public static PttAudioDeviceChoiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ptt_audio_device_choice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookup order is ptt_audio_device_choice_header, then ptt_audio_device_choice_items. If
     * both are missing, the message names the header. The root must be a ConstraintLayout, or the
     * cast in the return statement throws ClassCastException.
     */
    @NonNull
    public static PttAudioDeviceChoiceBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ptt_audio_device_choice_header;
            TextView pttAudioDeviceChoiceHeader = rootView.findViewById(id);
            if (pttAudioDeviceChoiceHeader == null) {
                break missingId;
            }

            id = R.id.ptt_audio_device_choice_items;
            LinearLayout pttAudioDeviceChoiceItems = rootView.findViewById(id);
            if (pttAudioDeviceChoiceItems == null) {
                break missingId;
            }

            return new PttAudioDeviceChoiceBinding((ConstraintLayout) rootView,
                    pttAudioDeviceChoiceHeader, pttAudioDeviceChoiceItems);
        }
        // getResourceName renders the failing id in "package:id/entry" form, so the message reads
        // like "…:id/ptt_audio_device_choice_items" rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
