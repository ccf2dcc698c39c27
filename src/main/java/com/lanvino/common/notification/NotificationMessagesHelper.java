/*
 * Two presence- and settings-based helpers for message notifications. The first reports whether
 * the user's own presence is Do Not Disturb. It checks the live presence first and the presence
 * stored in settings second. The second adds an alert sound and vibration to a builder, but only
 * on Android versions before 8.0 and only when the live presence is not Do Not Disturb.
 */
package com.lanvino.common.notification;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lanvino.common.R;
import com.lanvino.common.controller.presence.EPresenceStatus;
import com.lanvino.common.controller.presence.OwnPresence;
import com.lanvino.common.controller.presence.OwnPresenceManager;
import com.lanvino.common.controller.presence.OwnPresenceRepository;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Utils;

public class NotificationMessagesHelper {

    private static final String TAG = "NotificationMessagesHelper";

    public static boolean isPresenceStatusDnd(OwnPresenceManager ownPresenceManager, OwnPresenceRepository ownPresenceRepository) {
        // The stored presence is read only when the live presence is not Do Not Disturb; either
        // source alone is enough to return true.
        if (ownPresenceManager.getPresence().getStatus() == EPresenceStatus.DoNotDisturb) {
            Log.d(TAG, "Presence status is DND (OwnPresenceManager).");
            return true;
        }

        Optional<OwnPresence> ownPresenceOptional = ownPresenceRepository.getPresenceFromSettings();
        if ((ownPresenceOptional.getHasValue() && ownPresenceOptional.getValue().getStatus() == EPresenceStatus.DoNotDisturb)) {
            Log.d(TAG, "Presence status is DND (OwnPresenceRepository).");
            return true;
        }
        return false;
    }

    public static void setSoundAndVibration(NotificationCompat.Builder builder, OwnPresenceManager presenceManager, Context context) {
        // Under Do Not Disturb the builder is left without sound or vibration.
        if (presenceManager.getPresence().getStatus() == EPresenceStatus.DoNotDisturb) {
            return;
        }
        // On API 26 and later this method adds nothing, because sound and vibration there come
        // from the notification channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            boolean soundEnabled = Settings.get(context).getBool(ESetting.ImAlertSound);
            boolean vibrationEnabled = Settings.get(context).getBool(ESetting.ImAlertVibration);
            // When the no-alert-on-call setting is on and at least one call exists, both sound and
            // vibration are turned off.
            boolean onCallAlert = Settings.get(context).getBool(ESetting.NoImAlertWhileOnCall);
            //if not alerting on a call and we are on a call, don't play a message sound
            if (onCallAlert && (BriaGraph.INSTANCE.getPhoneCtrl().getCallCount() > 0)) {
                vibrationEnabled = false;
                soundEnabled = false;
            }
            if (soundEnabled) {
                String textAlert;
                // Chromebooks always use the bundled raw im_sound resource; other devices use the
                // text tone from settings.
                if(Utils.System.isChromebook(context)){
                    textAlert = "android.resource://" + context.getPackageName() + "/raw/im_sound";
                } else {
                    textAlert = Settings.get(context).getStr(ESetting.ImAlertTextTone);
                }
                // A tone under external storage needs read permission. Without it, the
                // silent-ringtone string is used instead, and an empty result sets no sound.
                if (textAlert.contains("/external/") && !PermissionHandler.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    textAlert = context.getString(R.string.tSilentRingtone);
                }
                if (!TextUtils.isEmpty(textAlert)) {
                    builder.setSound(Uri.parse(textAlert));
                }
            }
            if (vibrationEnabled) {
                // Vibration starts with 0 ms delay, vibrates 1000 ms, then pauses 1000 ms.
                builder.setVibrate(new long[]{0, 1000, 1000});
            }
        }
    }
}
