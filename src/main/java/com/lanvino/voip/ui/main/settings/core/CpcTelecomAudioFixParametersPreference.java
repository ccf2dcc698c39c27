/*
 * Holds six integer timing parameters for the telecom audio fix in one dialog preference. The
 * nested fragment fills six fields from the preference's current object. On OK it parses them back
 * into a new object, offers it to the change listener, and stores it only if the listener accepts.
 * A field that does not parse falls back to the preference's current value at the same position.
 * edits(), valuesOf() and the v[0..5] assignments share one fixed index order. Typed values
 * survive recreation: onSaveState writes them to a bundle, onRestoreState reads them back, and the
 * next onBindDialogView uses them once.
 */
package com.lanvino.voip.ui.main.settings.core;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.lanvino.common.controller.settings.branding.TelecomAudioFixParameters;
import com.lanvino.voip.databinding.TelecomAudioFixParametersDialogBinding;

/**
 * The telecom audio fix parameters (retry count, retry delay and initial delay, for answer and
 * for unhold), edited together in one dialog. OK hands a new parameter object to the
 * preference's change listener.
 */
public class CpcTelecomAudioFixParametersPreference extends DialogPreference {

    /**
     * Never null: it starts as a default object, and setParameters puts a fresh default in place
     * of null.
     */
    private TelecomAudioFixParameters mParameters = new TelecomAudioFixParameters();

    public CpcTelecomAudioFixParametersPreference(Context context) {
        super(context);
    }

    public CpcTelecomAudioFixParametersPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TelecomAudioFixParameters getParameters() {
        return mParameters;
    }

    public void setParameters(TelecomAudioFixParameters parameters) {
        // Replacing null with a default keeps getParameters non-null for typedValues() and
        // onBindDialogView; notifyChanged lets the preference's views refresh.
        mParameters = parameters == null ? new TelecomAudioFixParameters() : parameters;
        notifyChanged();
    }

    public static class CpcTelecomAudioFixParametersPreferenceDialogFragment extends PreferenceDialogFragmentCompat
            implements CpcPreferenceFragment.IPreferenceDialogStateOps {

        /**
         * Bundle key for the int array of six typed values written by onSaveState.
         */
        private static final String KEY_VALUES = "cpc_telecom_audio_fix_pref_state";
        private TelecomAudioFixParametersDialogBinding mBinding;
        /**
         * Values restored from saved state, used once by the next onBindDialogView; null means
         * fill the fields from the preference instead.
         */
        private int[] mSavedValues;

        /**
         * The preference key is stored under ARG_KEY, from which getPreference() later finds the
         * preference this dialog edits.
         */
        public static CpcTelecomAudioFixParametersPreferenceDialogFragment newInstance(String key) {
            final CpcTelecomAudioFixParametersPreferenceDialogFragment fragment = new CpcTelecomAudioFixParametersPreferenceDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString(ARG_KEY, key);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Throws ClassCastException if the key names a preference of another class.
         */
        private CpcTelecomAudioFixParametersPreference getAudioFixPreference() {
            return (CpcTelecomAudioFixParametersPreference) getPreference();
        }

        @Override
        protected View onCreateDialogView(Context context) {
            // mBinding exists only from here on, and edits() and typedValues() depend on it;
            // onDialogClosed and onSaveState check it for null for this reason.
            mBinding = TelecomAudioFixParametersDialogBinding.inflate(LayoutInflater.from(context));
            return mBinding.getRoot();
        }

        /**
         * Order: answer retry count, retry delay, initial delay, then the same three for unhold;
         * valuesOf() and onDialogClosed index the same way.
         */
        private EditText[] edits() {
            return new EditText[] {
                    mBinding.telecomAudioFixAnswerRetryCountEdit, mBinding.telecomAudioFixAnswerRetryDelayEdit,
                    mBinding.telecomAudioFixAnswerInitialDelayEdit, mBinding.telecomAudioFixUnholdRetryCountEdit,
                    mBinding.telecomAudioFixUnholdRetryDelayEdit, mBinding.telecomAudioFixUnholdInitialDelayEdit };
        }

        private static int[] valuesOf(TelecomAudioFixParameters p) {
            return new int[] { p.answerRetryCount, p.answerRetryDelay, p.answerInitialDelay,
                    p.unholdRetryCount, p.unholdRetryDelay, p.unholdInitialDelay };
        }

        /**
         * Each field is parsed after trim(), so " 300 " gives 300; blank text, "12a" or a number
         * outside int range in, say, the third field gives the current answerInitialDelay instead.
         */
        private int[] typedValues() {
            EditText[] edits = edits();
            int[] current = valuesOf(getAudioFixPreference().getParameters());
            int[] values = new int[edits.length];
            for (int i = 0; i < edits.length; i++) {
                try {
                    values[i] = Integer.parseInt(edits[i].getText().toString().trim());
                } catch (NumberFormatException e) {
                    values[i] = current[i];
                }
            }
            return values;
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            // Saved values come before the preference's own, so a recreated dialog shows what was
            // typed; clearing them makes the next binding read the preference again.
            int[] values = mSavedValues != null ? mSavedValues : valuesOf(getAudioFixPreference().getParameters());
            mSavedValues = null;
            EditText[] edits = edits();
            for (int i = 0; i < edits.length; i++) {
                edits[i].setText(String.valueOf(values[i]));
            }
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            // Cancel or dismiss gives false and leaves the preference untouched.
            if (positiveResult && mBinding != null) {
                int[] v = typedValues();
                TelecomAudioFixParameters parameters = new TelecomAudioFixParameters();
                parameters.answerRetryCount = v[0];
                parameters.answerRetryDelay = v[1];
                parameters.answerInitialDelay = v[2];
                parameters.unholdRetryCount = v[3];
                parameters.unholdRetryDelay = v[4];
                parameters.unholdInitialDelay = v[5];
                CpcTelecomAudioFixParametersPreference preference = getAudioFixPreference();
                // If the listener returns false, the old parameters stay and nothing is stored.
                if (preference.callChangeListener(parameters)) {
                    preference.setParameters(parameters);
                }
            }
        }

        @Override
        public void onSaveState(Bundle outState) {
            // Without a binding no key is written, so onRestoreState reads null and the fields are
            // filled from the preference.
            if (mBinding != null) {
                outState.putIntArray(KEY_VALUES, typedValues());
            }
        }

        @Override
        public void onRestoreState(Bundle inState) {
            // getIntArray gives null when the key is absent, which sends onBindDialogView back to
            // the preference's values.
            mSavedValues = inState.getIntArray(KEY_VALUES);
        }
    }
}
