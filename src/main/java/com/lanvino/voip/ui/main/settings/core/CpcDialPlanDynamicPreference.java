/*
 * Pairs a dialog preference holding the dial plan as a plain string with a dialog fragment that
 * edits it. The fragment builds an EditText and fills it with the stored plan, or with text
 * restored after recreation. On OK it passes the text to callChangeListener, and only an accepted
 * value is stored through setDialPlan, which refreshes the summary. onSaveState and onRestoreState
 * carry the unsaved text across recreation.
 */
package com.lanvino.voip.ui.main.settings.core;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * A dial plan (one pattern a line) edited in a multi-line dialog. The new text goes through the
 * preference's change listener, like any other value of the settings screens.
 */
public class CpcDialPlanDynamicPreference extends DialogPreference implements CpcDynamicPreferenceCategory.IDynamicPreference {

    private String mDialPlan = "";

    public CpcDialPlanDynamicPreference(Context context) {
        super(context);
    }

    public CpcDialPlanDynamicPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getDialPlan() {
        return mDialPlan;
    }

    public void setDialPlan(String dialPlan) {
        // Null is stored as an empty string so getSummary can call isEmpty; notifyChanged then
        // refreshes the shown summary.
        mDialPlan = dialPlan == null ? "" : dialPlan;
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        // An empty plan shows the summary set in XML or code instead of a blank line.
        return mDialPlan.isEmpty() ? super.getSummary() : mDialPlan;
    }

    public static class CpcDialPlanDynamicPreferenceDialogFragment extends PreferenceDialogFragmentCompat
            implements CpcPreferenceFragment.IPreferenceDialogStateOps {

        private static final String KEY_TEXT = "cpc_dial_plan_pref_state";
        private EditText mEditText;
        private String mSavedText;

        public static CpcDialPlanDynamicPreferenceDialogFragment newInstance(String key) {
            final CpcDialPlanDynamicPreferenceDialogFragment fragment = new CpcDialPlanDynamicPreferenceDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString(ARG_KEY, key);
            fragment.setArguments(bundle);
            return fragment;
        }

        private CpcDialPlanDynamicPreference getDialPlanPreference() {
            return (CpcDialPlanDynamicPreference) getPreference();
        }

        @Override
        protected View onCreateDialogView(Context context) {
            mEditText = new EditText(context);
            // Multi-line text input, so each pattern can go on its own line, with at least three
            // lines visible.
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            mEditText.setMinLines(3);
            mEditText.setId(android.R.id.edit);
            return mEditText;
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            // Restored text wins over the stored plan only once; clearing it makes a later bind
            // show the stored plan again.
            mEditText.setText(mSavedText != null ? mSavedText : getDialPlanPreference().getDialPlan());
            mSavedText = null;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult && mEditText != null) {
                String value = mEditText.getText().toString();
                CpcDialPlanDynamicPreference preference = getDialPlanPreference();
                // The listener can refuse the value, and then the preference keeps its old plan.
                if (preference.callChangeListener(value)) {
                    preference.setDialPlan(value);
                }
            }
        }

        @Override
        public void onSaveState(Bundle outState) {
            if (mEditText != null) {
                // Nothing is saved before the dialog view exists, so onRestoreState then reads
                // null and the stored plan is shown.
                outState.putString(KEY_TEXT, mEditText.getText().toString());
            }
        }

        @Override
        public void onRestoreState(Bundle inState) {
            mSavedText = inState.getString(KEY_TEXT, null);
        }
    }
}
