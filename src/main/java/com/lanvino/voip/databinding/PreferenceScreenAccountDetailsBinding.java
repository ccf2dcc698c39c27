/*
 * Binds the preference_screen_account_details layout, which exposes a single container view with
 * id generic_preference_fragment_container. The root is kept as a plain View, so bind applies no
 * cast and accepts any root element type. inflate builds the tree and passes it to bind. bind
 * throws an exception naming the id when the container cannot be found.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.customelements.internal.views.StatelessFrameLayout;
import com.lanvino.voip.R;

public final class PreferenceScreenAccountDetailsBinding implements ViewBinding {
    /**
     * The root is typed as View rather than a concrete layout class, so getRoot() gives callers no
     * layout-specific API.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final StatelessFrameLayout genericPreferenceFragmentContainer;

    private PreferenceScreenAccountDetailsBinding(@NonNull View rootView,
            @NonNull StatelessFrameLayout genericPreferenceFragmentContainer) {
        this.rootView = rootView;
        this.genericPreferenceFragmentContainer = genericPreferenceFragmentContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PreferenceScreenAccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only provides layout params during inflation. With attachToParent true it must be
     * non-null, because addView is called on it directly.
     */
    @NonNull
    public static PreferenceScreenAccountDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.preference_screen_account_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Only one id is searched, so a failure always reports generic_preference_fragment_container.
     * findViewById also checks rootView itself, so a root carrying that id would be returned as
     * the container.
     */
    @NonNull
    public static PreferenceScreenAccountDetailsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.generic_preference_fragment_container;
            StatelessFrameLayout genericPreferenceFragmentContainer = rootView.findViewById(id);
            if (genericPreferenceFragmentContainer == null) {
                break missingId;
            }

            return new PreferenceScreenAccountDetailsBinding(rootView, genericPreferenceFragmentContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
