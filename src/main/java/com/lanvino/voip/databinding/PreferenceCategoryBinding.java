/*
 * Binds the preference_category layout, a LinearLayout holding a title text and a widget frame.
 * Both children are found through the platform ids android.R.id.title and
 * android.R.id.widget_frame rather than app ids. inflate builds the view tree and passes it to
 * bind. bind either returns a binding with both references set or throws an exception that names
 * the missing id.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class PreferenceCategoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final FrameLayout widgetFrame;

    private PreferenceCategoryBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
            @NonNull FrameLayout widgetFrame) {
        this.rootView = rootView;
        this.title = title;
        this.widgetFrame = widgetFrame;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreferenceCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used only for layout params during inflation. Passing attachToParent true with
     * a null parent throws NullPointerException at addView.
     */
    @NonNull
    public static PreferenceCategoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.preference_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * title is searched before widget_frame, so if both are missing the message names title. The
     * root must be a LinearLayout, or the cast in the return statement throws ClassCastException.
     */
    @NonNull
    public static PreferenceCategoryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // android.R.id.title is a platform id, so getResourceName in the error path reports it
            // under the "android" package rather than the app's.
            id = android.R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = android.R.id.widget_frame;
            FrameLayout widgetFrame = rootView.findViewById(id);
            if (widgetFrame == null) {
                break missingId;
            }

            return new PreferenceCategoryBinding((LinearLayout) rootView, title, widgetFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
