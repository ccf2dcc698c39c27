/*
 * Extends EditTextPreference with its own input type, which drives both the summary mask and the
 * dialog's field. getSummary returns the text, or the same number of bullets when the type is a
 * password variation. When the dialog is bound, the fragment applies the input type to its
 * EditText. For an entry inside a CpcDynamicPreferenceCategory, the fragment also adds a Delete
 * button that asks the category to remove the entry.
 */
package com.lanvino.voip.ui.main.settings.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;

/**
 * Text preference of the settings screens. Its text is shown as summary (masked for password
 * input), and inside a dynamic category its dialog also offers to delete the entry.
 */
public class CpcEditTextPreference extends EditTextPreference {

    /**
     * Plain text until setInputType is called, which also calls notifyChanged to refresh the
     * masked or clear summary.
     */
    private int mInputType = InputType.TYPE_CLASS_TEXT;

    public CpcEditTextPreference(Context context) {
        super(context);
    }

    public CpcEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputType(int inputType) {
        mInputType = inputType;
        notifyChanged();
    }

    public int getInputType() {
        return mInputType;
    }

    private boolean isPassword() {
        // Only the variation bits are compared: TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
        // matches, while TYPE_TEXT_VARIATION_VISIBLE_PASSWORD does not.
        int variation = mInputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    @Override
    public CharSequence getSummary() {
        String text = getText();
        if (text == null || text.isEmpty()) {
            return super.getSummary();
        }
        if (isPassword()) {
            // A new char array is all '\0', so the replace gives one bullet per character; "abcd",
            // for example, shows four bullets.
            return new String(new char[text.length()]).replace('\0', '\u2022');
        }
        return text;
    }

    public static class CpcEditTextPreferenceDialogFragment extends EditTextPreferenceDialogFragmentCompat {

        public static CpcEditTextPreferenceDialogFragment newInstance(CpcEditTextPreference preference) {
            final CpcEditTextPreferenceDialogFragment fragment = new CpcEditTextPreferenceDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString(ARG_KEY, preference.getKey());
            fragment.setArguments(bundle);
            return fragment;
        }

        private CpcEditTextPreference getCpcEditTextPreference() {
            return (CpcEditTextPreference) getPreference();
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            EditText editText = view.findViewById(android.R.id.edit);
            if (editText != null) {
                // The field takes the preference's input type, so password input is masked while
                // typing, and the cursor starts after the existing text.
                editText.setInputType(getCpcEditTextPreference().getInputType());
                editText.setSelection(editText.getText().length());
            }
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            super.onPrepareDialogBuilder(builder);
            final CpcEditTextPreference preference = getCpcEditTextPreference();
            // Checked when the dialog is built, so only children of a dynamic category get the
            // Delete button.
            if (preference.getParent() instanceof CpcDynamicPreferenceCategory) {
                // Delete asks the category to remove this entry; the category works out its index
                // and passes it to its listener.
                builder.setNeutralButton(com.lanvino.voip.R.string.tDelete, (DialogInterface dialog, int which) ->
                        ((CpcDynamicPreferenceCategory) preference.getParent()).requestRemove(preference));
            }
        }
    }
}
