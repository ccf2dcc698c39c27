/*
 * Pairs a dialog preference that stores a ringtone URI as a string with its dialog fragment. Each
 * time the dialog is built, the fragment collects a silent row and the device's ringtones into two
 * parallel lists and preselects the stored or restored URI. It plays each tapped tone, and on OK
 * it passes the chosen URI through callChangeListener before setValue stores it. Playback stops on
 * every new tap, on pause and on close. The selected URI is carried across recreation by
 * onSaveState and onRestoreState.
 */
package com.lanvino.voip.ui.main.settings.core;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.lanvino.common.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Ringtone choice of the settings screens: the value is the URI of a ringtone of the device
 * (an empty value is silent). The dialog lists the device's ringtones and plays the one tapped;
 * OK hands the URI to the preference's change listener.
 */
public class CpcRingtonePreference extends DialogPreference {

    private static final String TAG = "CpcRingtonePreference";
    private String mValue = "";

    public CpcRingtonePreference(Context context) {
        super(context);
    }

    public CpcRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        // Null is stored as an empty string so getSummary can call isEmpty, and notifyChanged
        // redraws the summary.
        mValue = value == null ? "" : value;
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        if (mValue.isEmpty()) {
            return super.getSummary();
        }
        Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(mValue));
        // A URI that RingtoneManager cannot resolve shows the raw URI string instead of a title.
        return ringtone != null ? ringtone.getTitle(getContext()) : mValue;
    }

    public static class CpcRingtonePreferenceDialogFragment extends PreferenceDialogFragmentCompat
            implements CpcPreferenceFragment.IPreferenceDialogStateOps {

        private static final String KEY_SELECTED = "cpc_ringtone_pref_state";
        /**
         * Parallel to mTitles: index i of both lists is the same row, and row 0 is always the
         * silent entry with an empty URI.
         */
        private final List<String> mUris = new ArrayList<>();
        private final List<String> mTitles = new ArrayList<>();
        /**
         * -1 means no row is chosen: OK then stores nothing and onSaveState writes nothing.
         */
        private int mSelected = -1;
        private String mSavedValue;
        private Ringtone mPlaying;

        public static CpcRingtonePreferenceDialogFragment newInstance(String key) {
            final CpcRingtonePreferenceDialogFragment fragment = new CpcRingtonePreferenceDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString(ARG_KEY, key);
            fragment.setArguments(bundle);
            return fragment;
        }

        private CpcRingtonePreference getRingtonePreference() {
            return (CpcRingtonePreference) getPreference();
        }

        private void loadRingtones(Context context) {
            // Cleared first because the lists are rebuilt each time the dialog builder is
            // prepared.
            mUris.clear();
            mTitles.clear();
            mUris.add("");
            mTitles.add(context.getString(com.lanvino.voip.R.string.tSilent));
            try {
                RingtoneManager manager = new RingtoneManager(context);
                manager.setType(RingtoneManager.TYPE_RINGTONE);
                Cursor cursor = manager.getCursor();
                while (cursor.moveToNext()) {
                    // Cursor position i gives the URI of the row whose title is read next, keeping
                    // both lists aligned.
                    mUris.add(manager.getRingtoneUri(cursor.getPosition()).toString());
                    mTitles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot list ringtones", e);
            }
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            super.onPrepareDialogBuilder(builder);
            Context context = getRingtonePreference().getContext();
            loadRingtones(context);
            String current = mSavedValue != null ? mSavedValue : getRingtonePreference().getValue();
            mSavedValue = null;
            // indexOf gives -1 when the stored URI is no longer listed, so no row is preselected;
            // a stored "" selects row 0, Silent.
            mSelected = mUris.indexOf(current);
            builder.setSingleChoiceItems(mTitles.toArray(new CharSequence[0]), mSelected, (dialog, which) -> {
                mSelected = which;
                stopPlaying();
                // Tapping the silent row plays nothing, and the previous tone has already been
                // stopped.
                if (!mUris.get(which).isEmpty()) {
                    mPlaying = RingtoneManager.getRingtone(context, Uri.parse(mUris.get(which)));
                    if (mPlaying != null) {
                        mPlaying.play();
                    }
                }
            });
            // The fragment itself handles OK, so pressing OK reaches onDialogClosed with
            // positiveResult true.
            builder.setPositiveButton(android.R.string.ok, this);
        }

        private void stopPlaying() {
            if (mPlaying != null && mPlaying.isPlaying()) {
                mPlaying.stop();
            }
            mPlaying = null;
        }

        @Override
        public void onPause() {
            // Stops the tone when the dialog leaves the foreground, for example when the screen
            // turns off.
            stopPlaying();
            super.onPause();
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            stopPlaying();
            // A positive result with no chosen row (-1) stores nothing.
            if (positiveResult && mSelected >= 0) {
                String value = mUris.get(mSelected);
                CpcRingtonePreference preference = getRingtonePreference();
                if (preference.callChangeListener(value)) {
                    preference.setValue(value);
                }
            }
        }

        @Override
        public void onSaveState(Bundle outState) {
            if (mSelected >= 0) {
                // The URI is saved rather than the index, so the choice is found again even if the
                // rebuilt list is ordered differently.
                outState.putString(KEY_SELECTED, mUris.get(mSelected));
            }
        }

        @Override
        public void onRestoreState(Bundle inState) {
            mSavedValue = inState.getString(KEY_SELECTED, null);
        }
    }
}
