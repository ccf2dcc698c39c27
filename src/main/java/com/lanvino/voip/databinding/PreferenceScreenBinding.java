/*
 * Binds the preference_screen layout, a FrameLayout root containing a container with id
 * generic_preference_fragment_container. PreferenceScreenAccountDetailsBinding reads the same id,
 * so code holding either binding reaches its container through a field with the same name. inflate
 * builds the tree and passes it to bind. bind fails with an exception naming the id when it is
 * absent.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.StatelessFrameLayout;
import com.lanvino.voip.R;

public final class PreferenceScreenBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final StatelessFrameLayout genericPreferenceFragmentContainer;

    private PreferenceScreenBinding(@NonNull FrameLayout rootView,
            @NonNull StatelessFrameLayout genericPreferenceFragmentContainer) {
        this.rootView = rootView;
        this.genericPreferenceFragmentContainer = genericPreferenceFragmentContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreferenceScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater receives attachToRoot false, and the separate addView performs the attach. A
     * true flag with a null parent throws NullPointerException.
     */
    @NonNull
    public static PreferenceScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.preference_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Unlike the account-details binding, the root is cast to FrameLayout, so a root element of
     * any other type throws ClassCastException here even when the container id is present.
     */
    @NonNull
    public static PreferenceScreenBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.generic_preference_fragment_container;
            StatelessFrameLayout genericPreferenceFragmentContainer = rootView.findViewById(id);
            if (genericPreferenceFragmentContainer == null) {
                break missingId;
            }

            return new PreferenceScreenBinding((FrameLayout) rootView, genericPreferenceFragmentContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
