/*
 * A list preference for push-to-talk tones whose dialog previews each tone as it is picked and
 * saves the confirmed choice. The nested dialog fragment builds a single-choice list preselected
 * from a restored value or the preference's current value. Each click records the index and
 * schedules a delayed preview on a main-thread handler. onPause stops playback, and onDialogClosed
 * writes the chosen value to both the preference and the app settings. The handler is created in
 * onCreateDialog, so it exists before any list click can call playRingtone.
 */
package com.lanvino.voip.ui.main.settings.core;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.Log;
import com.lanvino.voip.R;

public class CpcPttTonePreference extends CpcListPreference {

    private static final String TAG = "CpcPttTonePreference";
    /**
     * The entry at this position is never previewed, because the preview runnable returns early
     * for it.
     */
    private static final int SILENT_PTT_TONE_INDEX = 3;
    /**
     * Clicks closer together than this collapse into one preview of the last pick, since
     * playRingtone cancels the pending runnable before posting a new one.
     */
    private static final int DELAY_MS_SELECTION_PLAYED = 300;
    /**
     * Bundle key under which the highlighted entry's value, not its index, is saved and later
     * restored.
     */
    private static final String KEY = "cpc_ptt_tone_pref_state";

    public CpcPttTonePreference(Context context) {
        super(context);
    }

    public CpcPttTonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class CpcPttTonePreferenceDialogFragment extends PreferenceDialogFragmentCompat implements CpcPreferenceFragment.IPreferenceDialogStateOps {

        private Dialog mDialog;
        private int mClickedDialogEntryIndex;
        private Ringtone mCurrentPlayingRingtone = null;
        private String mSavedStateValue;
        private Handler mHandler;

        /**
         * PreferenceDialogFragmentCompat looks up its preference from the "key" argument, so this
         * must be the key of a CpcPttTonePreference.
         */
        public static CpcPttTonePreferenceDialogFragment newInstance(String key){
            final CpcPttTonePreferenceDialogFragment fragment = new CpcPttTonePreferenceDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
        }

        /**
         * The cast assumes newInstance was given the key of this preference type.
         */
        private CpcPttTonePreference getCpcPttTonePreference(){
            return (CpcPttTonePreference)this.getPreference();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            this.mDialog =  super.onCreateDialog(savedInstanceState);
            this.mHandler = new Handler(Looper.getMainLooper());
            return this.mDialog;
        }

        /**
         * The activity hosting this dialog, or null while it is not attached.
         */
        private FragmentActivity getLifecycleActivity() {
            return getActivity();
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            // If the base builder setup throws, the user gets a toast and the dialog has no list
            // or OK button.
            try{
                super.onPrepareDialogBuilder(builder);
            }catch (Exception e){
                Log.fail(TAG,"Failed to create dialog! Reason: "+e.getMessage(),e);
                Toast.makeText(getLifecycleActivity(),R.string.tCannotOpenDialogRingtone,Toast.LENGTH_LONG).show();
                return;
            }
            // A restored value is used once and then cleared, so a later rebuild falls back to the
            // stored value. findIndexOfValue gives -1 for an unknown value, and then no item is
            // checked.
            if( this.mSavedStateValue != null ) {
                this.mClickedDialogEntryIndex = this.getCpcPttTonePreference().findIndexOfValue(this.mSavedStateValue);
                Log.d(TAG,"onPrepareDialogBuilder: ringone Uri mSavedStateValue: "+this.mSavedStateValue);
                this.mSavedStateValue = null;
            } else {
                this.mClickedDialogEntryIndex = this.getCpcPttTonePreference().findIndexOfValue(this.getCpcPttTonePreference().getValue());
                Log.d(TAG,"onPrepareDialogBuilder:  value: "+this.getCpcPttTonePreference().getValue());
                Log.d(TAG,"onPrepareDialogBuilder:  title: "+this.getCpcPttTonePreference());
            }

            builder.setSingleChoiceItems(this.getCpcPttTonePreference().getEntries(),this.mClickedDialogEntryIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the index is recorded here; the value is committed in onDialogClosed,
                    // and only if OK is pressed.
                    CpcPttTonePreferenceDialogFragment.this.mClickedDialogEntryIndex = which;
                    CpcPttTonePreferenceDialogFragment.this.playRingtone();
                }
            });

            // Only OK closes with a positive result, so any other way of dismissing leaves the
            // setting unchanged.
            builder.setPositiveButton(android.R.string.ok ,this);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            // Stops the preview before the fragment leaves the foreground, so a tone does not keep
            // sounding behind another screen.
            this.stopAnyPlayingRingtone();
            super.onPause();
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            CpcPttTonePreference preference = this.getCpcPttTonePreference();

            //if ok button pressed
            if(positiveResult && this.mClickedDialogEntryIndex >= 0 && preference.getEntryValues() != null) {
                String value = preference.getEntryValues()[this.mClickedDialogEntryIndex].toString();
                Log.d(TAG,"onDialogClosed: value: "+value);
                // A listener veto only blocks setValue here; the switch below still writes the
                // value to the settings.
                if(preference.callChangeListener(value)) {
                    preference.setValue(value);
                }
                // The preference key selects which of the three PTT tone settings receives the
                // value. Any other key is only logged.
                switch (preference.getKey()){
                    case("StartPttTone"):
                        BriaGraph.INSTANCE.getSettings().set(ESetting.StartPttTone,value);
                        break;
                    case("EndPttTone"):
                        BriaGraph.INSTANCE.getSettings().set(ESetting.EndPttTone,value);
                        break;
                    case("ErrorPttTone"):
                        BriaGraph.INSTANCE.getSettings().set(ESetting.ErrorPttTone,value);
                        break;
                    default:
                        Log.d(TAG, "onDialogClosed: something went wrong, ptt type tone is: "+preference.getKey());
                        break;
                }
            }
        }

        /**
         * Stopping first and removing callbacks ensures at most one preview is pending or playing
         * at a time.
         */
        private void playRingtone() {
            this.stopAnyPlayingRingtone();
            this.mHandler.removeCallbacks(this.mPlayRingtoneRunnable);
            this.mHandler.postDelayed(this.mPlayRingtoneRunnable, DELAY_MS_SELECTION_PLAYED);
        }

        private void stopAnyPlayingRingtone() {
            // A tone that has already finished stays referenced until the next preview replaces
            // it.
            if (this.mCurrentPlayingRingtone != null && this.mCurrentPlayingRingtone.isPlaying()) {
                this.mCurrentPlayingRingtone.stop();
                this.mCurrentPlayingRingtone = null;
            }
        }

        private Runnable mPlayRingtoneRunnable = new Runnable() {
            @Override
            public void run() {

                //We don't want to play the silent ringtone
                if( CpcPttTonePreferenceDialogFragment.this.mClickedDialogEntryIndex == SILENT_PTT_TONE_INDEX ) {
                    return;
                }

            String pttToneName = CpcPttTonePreferenceDialogFragment.this.getCpcPttTonePreference().getEntryValues()[CpcPttTonePreferenceDialogFragment.this.mClickedDialogEntryIndex].toString();
            Log.d("CpcPttTonePreference","run: pttToneName: "+pttToneName);
            int resourceID = CpcPttTonePreferenceDialogFragment.this.getCpcPttTonePreference().getContext().getResources().getIdentifier(pttToneName,"raw",CpcPttTonePreferenceDialogFragment.this.getCpcPttTonePreference().getContext().getPackageName());

            Log.d("CpcPttTonePreference","run: resourceID "+resourceID);

            Uri pttUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + CpcPttTonePreferenceDialogFragment.this.getCpcPttTonePreference().getContext().getPackageName() + "/" + resourceID);

            Ringtone ringtoneSound = RingtoneManager.getRingtone(CpcPttTonePreferenceDialogFragment.this.getCpcPttTonePreference().getContext(), pttUri);

            Log.d("CpcPttTonePreference","run: ringtone: "+(ringtoneSound != null ? ringtoneSound.getTitle(CpcPttTonePreferenceDialogFragment.this.getCpcPttTonePreference().getContext()) : null));

            // Kept so that stopAnyPlayingRingtone can stop this tone on the next click or on
            // pause.
            CpcPttTonePreferenceDialogFragment.this.mCurrentPlayingRingtone = ringtoneSound;

            // RingtoneManager.getRingtone can return null, and then nothing is played.
            if(CpcPttTonePreferenceDialogFragment.this.mCurrentPlayingRingtone != null) {
                CpcPttTonePreferenceDialogFragment.this.mCurrentPlayingRingtone.play();
                Log.d("CpcPttTonePreference","run: play: "+ CpcPttTonePreferenceDialogFragment.this.mCurrentPlayingRingtone);
            }

            }
        };

        @Override
        public void onSaveState(Bundle bundle) {
            // Saving the value rather than the index lets onPrepareDialogBuilder map it back with
            // findIndexOfValue after recreation.
            if (this.mClickedDialogEntryIndex >= 0) {
                bundle.putString(KEY, this.getCpcPttTonePreference().getEntryValues()[this.mClickedDialogEntryIndex].toString());
            }
        }

        @Override
        public void onRestoreState(Bundle bundle) {
            // Null means no saved selection, so the dialog preselects the preference's current
            // value.
            this.mSavedStateValue = bundle.getString(KEY, null);
        }
    }
}
