/*
 * Turns hardware media-button broadcasts into audio actions on a shared SoundManager: raising or
 * lowering volume, toggling the microphone mute and muting the stream. The sound manager is a
 * static field that other code must assign, and key presses are ignored while it is null.
 */
package com.lanvino.common.controller.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanvino.common.modules.android.EntryPointTracker;
import com.lanvino.common.sdkwrapper.SoundManager;
import com.lanvino.common.util.Log;

public class MediaButtonReceiver extends BroadcastReceiver {
	private final static String LOG_TAG = "MediaButtonReceiver";
	public static SoundManager mSoundManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		EntryPointTracker.INSTANCE.track(LOG_TAG);
		
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			if (event == null) {
				return;
			}

			Log.v(LOG_TAG, "Intent.ACTION_MEDIA_BUTTON - KeyEvent: " + event.toString());

			// Only key release is handled, so a single physical press, which sends both a down and
			// an up event, changes volume or mute once.
			if (KeyEvent.ACTION_UP == event.getAction()) {
				if (mSoundManager == null) {
					return;
				}

				int keyCode = event.getKeyCode();
				switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					mSoundManager.increaseVolume();
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					mSoundManager.decreaseVolume();
					break;
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MUTE:
					// Toggles by reading the current state, so repeated presses alternate between
					// muted and unmuted.
					mSoundManager.setMicrophoneMute(!mSoundManager.isMicrophoneMuted());
					break;
				case KeyEvent.KEYCODE_VOLUME_MUTE:
					// Unlike the mute keys above, this only ever mutes; nothing in this receiver
					// unmutes the stream.
					mSoundManager.setStreamMute(true);
					break;
				}
			}
		}
	}

}
