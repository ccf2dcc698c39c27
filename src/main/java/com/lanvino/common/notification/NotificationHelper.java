/*
 * Static helpers that turn domain ids (conversations, file transfers, chat rooms, calls) into
 * Android notification ids by fixed offsets and back, post and cancel notifications, and track
 * which ids are showing for each notification type. postNotification records when each id was
 * posted. cancelNotification uses that time to delay the cancel until the notification has been
 * visible for about one second. The cancel runs on a background scheduler. Active ids live in a
 * static map keyed by type: addToActiveMap fills it, and the cancelNotifications overloads empty
 * it. Callers must register an id after posting, or the cancel-by-type and cancel-all paths cannot
 * reach it.
 */
package com.lanvino.common.notification;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanvino.common.R;
import com.lanvino.common.controller.notifications.NotificationParams;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    static final String NOTIFICATION_DISMISSED_ID = "notification_dismissed_id";

    /**
     * Shared by every caller: each notification type maps to the set of ids registered under it.
     * The outer map is concurrent, but each inner set is a plain HashSet.
     */
    static ConcurrentHashMap<NotificationParams.ENotificationType, Set<Integer>> mActiveNotificationsMap = new ConcurrentHashMap<>();
    /**
     * Builders keyed by notification id; of the methods here, only the cancel-by-type overload
     * removes entries.
     */
    static Map<Integer, NotificationCompat.Builder> mCachedBuilders = new HashMap<>();
    /**
     * Epoch-millisecond post time per notification id, written by postNotification and read by
     * cancelTime; nothing here ever removes an entry.
     */
    private static Map<Integer, Long> mNotificationLiveTimeMap = new HashMap<>();

    //1s should be enough to show it at least once
    private static final long MAX_NOTIFICATION_LIVE_TIME_MS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Offset 10000, so conversation 5 gives id 10005. intValue keeps only the low 32 bits of a
     * larger id.
     */
    static int generateNotificationId(Long conversationId) {
        return 10000 + conversationId.intValue();
    }

    static int generateFileTransferNotificationId(Long fileTransferId) {
        return 15000 + fileTransferId.intValue();
    }

    static int generateChatRoomNotificationId(Long chatRoomId) {
        return 20000 + chatRoomId.intValue();
    }

    /**
     * Active-call ids use offset 8000 (call 3 gives 8003); incoming-call ids below use 9000.
     */
    static int generateActiveCallNotificationId(int callId){
        return 8000 + callId;
    }

    static int generateIncomingCallNotificationId(int callId) {
        return 9000 + callId;
    }

    /**
     * Reverses generateNotificationId by subtracting 10000, so 10005 gives 5. There is no range
     * check, so an id from another range, such as 8003, yields a negative value.
     */
    public static Long getConversationIdByNotificationId(int notificationId) {
        return (long) (notificationId - 10000);
    }

    public static Long getChatRoomIdByNotificationId(int notificationId) {
        return (long) (notificationId - 20000);
    }

    static Long getFileTransferIdByNotificationId(int notificationId) {
        return (long) (notificationId - 15000);
    }

    /**
     * Random id from 30000 to 30299, because the upper bound of nextInt is exclusive; repeated
     * calls can return the same id.
     */
    static int getBriaApiSecurityNotificationId() {
        return 30000 + ThreadLocalRandom.current().nextInt(0, 300);
    }

    public static void setLightsOn(NotificationCompat.Builder builder, ISettingsReader<ESetting> readerSettings, Context context) {
        // Colour starts as 0 and is replaced by either the parsed brand colour or the default
        // brand colour resource.
        int color = 0;
        String hex = readerSettings.getStr(ESetting.ColorBrandDefault);
        if (hex != null) {
            try {
                // The value is parsed as a long and then cast, because an eight-digit ARGB hex
                // such as FF112233 is larger than Integer.MAX_VALUE. The cast keeps the 32 bits,
                // giving a negative int with full alpha.
                color = (int) Long.parseLong(hex, 16);
            } catch (Exception e) {
                CrashInDebug.with(TAG, e);
                color = context.getColor(R.color.DefColorBrandDefault);
            }
        } else {
            color = context.getColor(R.color.DefColorBrandDefault);
        }

        boolean ledNotify = readerSettings.getBool(ESetting.UseLEDNotifications);
        if (ledNotify) {
            // The LED blinks 300 ms on and 1000 ms off, but only when the LED notification setting
            // is on.
            builder.setLights(color, 300, 1000);
        }

    }

    public static void postNotification(int notificationId, Notification notification, NotificationManagerCompat notificationManager) {
        try {
            Log.d(TAG, "postNotification notificationID: " + notificationId);

            // If notify throws, the exception is reported through CrashInDebug instead of reaching
            // the caller, and no post time is stored.
            notificationManager.notify(notificationId, notification);

            mNotificationLiveTimeMap.put(notificationId, System.currentTimeMillis());
        } catch (Exception e) {
            CrashInDebug.with(TAG, e);
        }
    }

    static void cancelNotification(int notificationId, NotificationManagerCompat notificationManager) {
        // Returns at once; the actual cancel happens on the io scheduler after the delay from
        // cancelTime. For example, a notification posted 400 ms ago is cancelled about 600 ms
        // later.
        Completable.timer(cancelTime(notificationId), TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(() -> {
                    try {
                        Log.d(TAG, "cancelNotification: notificationID: " + notificationId);
                        notificationManager.cancel(notificationId);
                    } catch (Exception e) {
                        CrashInDebug.with(TAG, e);
                    }
                }, e -> CrashInDebug.with(TAG, e));
    }

    private static long cancelTime(int notificationId) {
        Long liveTime = mNotificationLiveTimeMap.get(notificationId);
        if(liveTime != null) {
            // Remaining time until one second of display: posted at t=1000 and asked at t=1300, it
            // returns 1000 - 300 = 700. The max keeps it at 0 once the second has passed.
            return Math.max(0, MAX_NOTIFICATION_LIVE_TIME_MS - (System.currentTimeMillis() - liveTime));
        }
        // Ids never posted through postNotification are cancelled with no delay.
        return 0;
    }

    /**
     * Cancel notification with specific notificationID
     */
    static void cancelNotifications(int notificationId, NotificationParams.ENotificationType notificationType,
                                    NotificationManagerCompat notificationManager) {
        // Nothing is cancelled unless this type has been registered at least once, even if the id
        // is currently showing.
        if (mActiveNotificationsMap.containsKey(notificationType)) {
                cancelNotification(notificationId, notificationManager);
                mActiveNotificationsMap.get(notificationType).remove(notificationId);
        }
    }

    /**
     * Cancel all notifications of a specific notification type
     */
    static void cancelNotifications(NotificationParams.ENotificationType notificationType, NotificationManagerCompat notificationManager) {
        if (mActiveNotificationsMap.containsKey(notificationType)) {
            // The ids are cancelled one by one and the set is cleared afterwards, so it is not
            // modified while being iterated.
            for (Integer id : mActiveNotificationsMap.get(notificationType)) {
                cancelNotification(id, notificationManager);
                if(mCachedBuilders.containsKey(id)){
                    mCachedBuilders.remove(id);
                }
            }
            mActiveNotificationsMap.get(notificationType).clear();
        }
    }

    /**
     * Cancel all notifications
     */
    static void cancelNotifications(NotificationManagerCompat notificationManager) {
        // Unlike the per-type overload, this leaves mCachedBuilders untouched. It drops every
        // type's set by clearing the whole map.
        if(!mActiveNotificationsMap.isEmpty()) {
            for (Map.Entry entry : mActiveNotificationsMap.entrySet()) {
                NotificationParams.ENotificationType type = (NotificationParams.ENotificationType) entry.getKey();
                for (int id : Objects.requireNonNull(mActiveNotificationsMap.get(type))) {
                    cancelNotification(id, notificationManager);
                }
            }
            mActiveNotificationsMap.clear();
        }
    }

    public static void addToActiveMap(NotificationParams.ENotificationType notifyType, int id) {
            // The set for a type is created on the first id registered for it. Adding an id
            // already present changes nothing.
            Set<Integer> activeNotifications = mActiveNotificationsMap.get(notifyType);
            if (activeNotifications == null) {
                activeNotifications = new HashSet<>();
                mActiveNotificationsMap.put(notifyType, activeNotifications);
            }
            activeNotifications.add(id);
    }

}
