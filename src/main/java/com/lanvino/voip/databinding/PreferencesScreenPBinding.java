/*
 * Binds the preferences_screen_p layout, which exposes no child views and only its FrameLayout
 * root. inflate creates the tree and passes it to bind. bind has nothing to look up, so it only
 * guards against a null argument and casts the root.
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

public final class PreferencesScreenPBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private PreferencesScreenPBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreferencesScreenPBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaching is done with addView after inflating with attachToRoot false. A null parent with
     * attachToParent true fails there.
     */
    @NonNull
    public static PreferencesScreenPBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.preferences_screen_p, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PreferencesScreenPBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new PreferencesScreenPBinding((FrameLayout) rootView);
    }
}
