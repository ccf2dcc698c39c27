/*
 * Shows the label of the selected value as the summary, falling back to the plain summary when
 * getEntry finds no label, whether nothing is chosen or the value is not among the entry values.
 */
package com.lanvino.voip.ui.main.settings.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * List preference of the settings screens: shows the chosen entry as its summary, so a list
 * whose entries are filled in by the presenter shows the stored value's label.
 */
public class CpcListPreference extends ListPreference {

    public CpcListPreference(Context context) {
        super(context);
    }

    public CpcListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = getEntry();
        return entry != null ? entry : super.getSummary();
    }
}
