/*
 * Wraps the pin_entry_screen layout so callers reach its digit keys, input field and action views
 * through typed fields instead of repeated lookups. A caller either uses inflate, which builds the
 * view tree and passes it to bind, or calls bind directly on a tree it already has. bind resolves
 * the ids one at a time in a fixed order and stops at the first one it cannot find, throwing an
 * exception that names that id. A successful bind yields an object whose references are all final,
 * so it keeps pointing at the views found at bind time and never looks them up again.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class PinEntryScreenBinding implements ViewBinding {
    @NonNull
    private final GridLayout rootView;

    @NonNull
    public final ImageView dialerClear;

    @NonNull
    public final FrameLayout dialerGridInputRow;

    @NonNull
    public final ImageView phoneBackspaceIcon;

    /**
     * pinButton0 through pinButton9 correspond one to one to ids pin_button_0 through
     * pin_button_9. They are declared as TextView, so a layout that used some other element type
     * for these ids would make the assignment in bind throw ClassCastException.
     */
    @NonNull
    public final TextView pinButton0;

    @NonNull
    public final TextView pinButton1;

    @NonNull
    public final TextView pinButton2;

    @NonNull
    public final TextView pinButton3;

    @NonNull
    public final TextView pinButton4;

    @NonNull
    public final TextView pinButton5;

    @NonNull
    public final TextView pinButton6;

    @NonNull
    public final TextView pinButton7;

    @NonNull
    public final TextView pinButton8;

    @NonNull
    public final TextView pinButton9;

    /**
     * The backspace and check actions are LinearLayout containers, not single views. If the layout
     * changes their element type, this declaration, the constructor parameter and the local in
     * bind must change together.
     */
    @NonNull
    public final LinearLayout pinButtonBackspace;

    @NonNull
    public final LinearLayout pinButtonCheck;

    @NonNull
    public final EditText pinEdit;

    /**
     * This is not a child lookup: bind stores the root view here after casting it.
     */
    @NonNull
    public final GridLayout pinGridPanel;

    @NonNull
    public final TextView pinGridText;

    /**
     * The constructor is private, so bind is the only way to create an instance, and only after
     * every lookup has returned non-null.
     */
    private PinEntryScreenBinding(@NonNull GridLayout rootView, @NonNull ImageView dialerClear,
            @NonNull FrameLayout dialerGridInputRow, @NonNull ImageView phoneBackspaceIcon,
            @NonNull TextView pinButton0, @NonNull TextView pinButton1, @NonNull TextView pinButton2,
            @NonNull TextView pinButton3, @NonNull TextView pinButton4, @NonNull TextView pinButton5,
            @NonNull TextView pinButton6, @NonNull TextView pinButton7, @NonNull TextView pinButton8,
            @NonNull TextView pinButton9, @NonNull LinearLayout pinButtonBackspace,
            @NonNull LinearLayout pinButtonCheck, @NonNull EditText pinEdit,
            @NonNull GridLayout pinGridPanel, @NonNull TextView pinGridText) {
        this.rootView = rootView;
        this.dialerClear = dialerClear;
        this.dialerGridInputRow = dialerGridInputRow;
        this.phoneBackspaceIcon = phoneBackspaceIcon;
        this.pinButton0 = pinButton0;
        this.pinButton1 = pinButton1;
        this.pinButton2 = pinButton2;
        this.pinButton3 = pinButton3;
        this.pinButton4 = pinButton4;
        this.pinButton5 = pinButton5;
        this.pinButton6 = pinButton6;
        this.pinButton7 = pinButton7;
        this.pinButton8 = pinButton8;
        this.pinButton9 = pinButton9;
        this.pinButtonBackspace = pinButtonBackspace;
        this.pinButtonCheck = pinButtonCheck;
        this.pinEdit = pinEdit;
        this.pinGridPanel = pinGridPanel;
        this.pinGridText = pinGridText;
    }

    @Override
    @NonNull
    public GridLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's XML layout attributes are not resolved against a container, and
     * the caller must add getRoot() to a view itself.
     */
    @NonNull
    public static PinEntryScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * LayoutInflater is always called with attachToRoot false, so the parent only supplies layout
     * params. Attaching is done separately with addView, and passing true with a null parent
     * throws NullPointerException at addView.
     */
    @NonNull
    public static PinEntryScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pin_entry_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be a GridLayout, or the cast before the constructor call throws
     * ClassCastException. Lookups run in declaration order, so when several ids are absent the
     * error names the earliest one, for example dialer_clear ahead of pin_edit.
     */
    @NonNull
    public static PinEntryScreenBinding bind(@NonNull android.view.View rootView) {
        int id;
        // Each step writes id before searching, so after a break, id holds the id that failed.
        // Success returns from inside the labeled block, which means the code after it runs only
        // on failure.
        missingId: {
            id = R.id.dialer_clear;
            // findViewById checks rootView itself and then its descendants, and returns the first
            // view with a matching id.
            ImageView dialerClear = rootView.findViewById(id);
            if (dialerClear == null) {
                break missingId;
            }

            id = R.id.dialer_grid_input_row;
            FrameLayout dialerGridInputRow = rootView.findViewById(id);
            if (dialerGridInputRow == null) {
                break missingId;
            }

            id = R.id.phone_backspace_icon;
            ImageView phoneBackspaceIcon = rootView.findViewById(id);
            if (phoneBackspaceIcon == null) {
                break missingId;
            }

            id = R.id.pin_button_0;
            TextView pinButton0 = rootView.findViewById(id);
            if (pinButton0 == null) {
                break missingId;
            }

            id = R.id.pin_button_1;
            TextView pinButton1 = rootView.findViewById(id);
            if (pinButton1 == null) {
                break missingId;
            }

            id = R.id.pin_button_2;
            TextView pinButton2 = rootView.findViewById(id);
            if (pinButton2 == null) {
                break missingId;
            }

            id = R.id.pin_button_3;
            TextView pinButton3 = rootView.findViewById(id);
            if (pinButton3 == null) {
                break missingId;
            }

            id = R.id.pin_button_4;
            TextView pinButton4 = rootView.findViewById(id);
            if (pinButton4 == null) {
                break missingId;
            }

            id = R.id.pin_button_5;
            TextView pinButton5 = rootView.findViewById(id);
            if (pinButton5 == null) {
                break missingId;
            }

            id = R.id.pin_button_6;
            TextView pinButton6 = rootView.findViewById(id);
            if (pinButton6 == null) {
                break missingId;
            }

            id = R.id.pin_button_7;
            TextView pinButton7 = rootView.findViewById(id);
            if (pinButton7 == null) {
                break missingId;
            }

            id = R.id.pin_button_8;
            TextView pinButton8 = rootView.findViewById(id);
            if (pinButton8 == null) {
                break missingId;
            }

            id = R.id.pin_button_9;
            TextView pinButton9 = rootView.findViewById(id);
            if (pinButton9 == null) {
                break missingId;
            }

            id = R.id.pin_button_backspace;
            LinearLayout pinButtonBackspace = rootView.findViewById(id);
            if (pinButtonBackspace == null) {
                break missingId;
            }

            id = R.id.pin_button_check;
            LinearLayout pinButtonCheck = rootView.findViewById(id);
            if (pinButtonCheck == null) {
                break missingId;
            }

            id = R.id.pin_edit;
            EditText pinEdit = rootView.findViewById(id);
            if (pinEdit == null) {
                break missingId;
            }

            // No id is assigned at this step because nothing is searched. The following step sets
            // id to pin_grid_text, so a failure there still reports the correct name.
            GridLayout pinGridPanel = (GridLayout) rootView;

            id = R.id.pin_grid_text;
            TextView pinGridText = rootView.findViewById(id);
            if (pinGridText == null) {
                break missingId;
            }

            return new PinEntryScreenBinding((GridLayout) rootView, dialerClear, dialerGridInputRow,
                    phoneBackspaceIcon, pinButton0, pinButton1, pinButton2, pinButton3, pinButton4,
                    pinButton5, pinButton6, pinButton7, pinButton8, pinButton9, pinButtonBackspace,
                    pinButtonCheck, pinEdit, pinGridPanel, pinGridText);
        }
        // getResourceName turns the numeric id into the "package:id/entry" form, for example
        // "…:id/pin_edit", so the NullPointerException message is readable rather than a raw
        // integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
