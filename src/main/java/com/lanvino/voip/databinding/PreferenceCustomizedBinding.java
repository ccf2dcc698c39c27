/*
 * Binds the preference_customized layout: a LinearLayout root with summary, title and widget_frame
 * children, all found through platform android.R ids. inflate creates the tree and passes it to
 * bind. bind checks the three ids in order, returns a binding whose references are all non-null,
 * and otherwise throws an exception naming the first missing id.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class PreferenceCustomizedBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView summary;

    @NonNull
    public final TextView title;

    /**
     * The same platform id is typed as FrameLayout in PreferenceCategoryBinding but as
     * LinearLayout here. The declared type must match the element in this layout, or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final LinearLayout widgetFrame;

    private PreferenceCustomizedBinding(@NonNull LinearLayout rootView, @NonNull TextView summary,
            @NonNull TextView title, @NonNull LinearLayout widgetFrame) {
        this.rootView = rootView;
        this.summary = summary;
        this.title = title;
        this.widgetFrame = widgetFrame;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreferenceCustomizedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is always false in the inflater call, and attaching is done afterwards with
     * addView. A true flag therefore needs a non-null parent.
     */
    @NonNull
    public static PreferenceCustomizedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.preference_customized, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookup order is summary, title, then widget_frame. With both summary and title absent,
     * the message names summary. The root must be a LinearLayout, or the cast in the return
     * statement throws ClassCastException.
     */
    @NonNull
    public static PreferenceCustomizedBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = android.R.id.summary;
            TextView summary = rootView.findViewById(id);
            if (summary == null) {
                break missingId;
            }

            id = android.R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = android.R.id.widget_frame;
            LinearLayout widgetFrame = rootView.findViewById(id);
            if (widgetFrame == null) {
                break missingId;
            }

            return new PreferenceCustomizedBinding((LinearLayout) rootView, summary, title,
                    widgetFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
