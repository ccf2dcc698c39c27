/*
 * Decides whether a client, identified only by its user-agent string, may use the API, and records
 * the user's answer when permission has to be asked. A whitelist setting, when on, limits the
 * check to the provisioned list and skips everything else. Otherwise the access-control setting
 * picks always allow, always deny, or ask. In ask mode an unknown agent goes into an in-memory
 * pending list and a notification is shown. The notification's onAllowed/onDeclined callbacks then
 * persist the decision into the local user list, which later isAllowed calls consult.
 */
package com.lanvino.common.briaapi

import com.lanvino.common.briaapi.security.ApiAccessControl
import com.lanvino.common.briaapi.security.WebSocketApiUser
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.notification.NotificationBriaApi
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

class AccessController(private val notifications: NotificationBriaApi, private val settings: Settings) :
    AccessListener {
    private val TAG = "SecurityController"

    /**
     * Registers for the notification answers so a user's choice comes back to
     * onAllowed/onDeclined.
     */
    init {
        notifications.attachListener(this)
    }

    /**
     * Agents with a notification shown but no answer yet; while listed, isAllowed returns false
     * without showing another notification. It is held in memory only.
     */
    private val pending = mutableListOf<String>()
    fun isAllowed(userAgent: String): Boolean {
        // Whitelist mode overrides ApiAccessControl entirely, and locally stored answers are
        // ignored.
        if (settings.getBool(ESetting.AllowOnlyWhitelistedUsers)) {
            val user =
                getProvisionedUserList(settings).firstOrNull { it.application == userAgent }
            return user != null && user.allowed
        }
        return when (settings.getEnum<ApiAccessControl>(
            ESetting.ApiAccessControl,
            ApiAccessControl::class.java
        )) {
            ApiAccessControl.AllowAlways -> {
                Log.d(TAG, "Case AllowAlways allowing connection")
                true
            }

            ApiAccessControl.DenyAlways -> {
                Log.d(TAG, "Case DenyAlways denying connection")
                false
            }

            ApiAccessControl.RequestAccessPermission -> {
                if (pending.contains(userAgent))
                    return false

                // The local list is searched before the provisioned one, so for the same
                // application a local entry wins over a provisioned entry.
                val user = getMergedUserList(settings).firstOrNull { it.application == userAgent }
                if (user == null) {
                    pending.add(userAgent)
                    notifications.showNotification(userAgent)
                    return false
                }
                return user.allowed
            }
            // No access control setting at all: no access.
            null -> false
        }
    }

    /**
     * Only agents that isAllowed first put in pending are recorded. The answer is appended to the
     * stored local list without removing earlier entries for the same agent.
     */
    override fun onAllowed(userAgent: String) {
        if (!pending.contains(userAgent)) {
            CrashInDebug.with(TAG, "Access allowed but agent is not in pending list")
            return
        }
        pending.remove(userAgent)
        val newList =
            getLocalUserList(settings).toMutableList()
                .also { it.add(WebSocketApiUser(userAgent, true)) }
        settings.set(ESetting.LocalWebSocketApiUserList, newList)
    }

    override fun onDeclined(userAgent: String) {
        if (!pending.contains(userAgent)) {
            CrashInDebug.with(TAG, "Access allowed but agent is not in pending list")
            return
        }
        pending.remove(userAgent)
        val newList =
            getLocalUserList(settings).toMutableList()
                .also { it.add(WebSocketApiUser(userAgent, false)) }
        settings.set(ESetting.LocalWebSocketApiUserList, newList)
    }

    private fun getLocalUserList(settings: Settings): List<WebSocketApiUser> = settings.getList(
        ESetting.LocalWebSocketApiUserList,
        WebSocketApiUser::class.java
    )

    private fun getProvisionedUserList(settings: Settings): List<WebSocketApiUser> =
        settings.getList(
            ESetting.ProvisionedWebSocketApiUserList,
            WebSocketApiUser::class.java
        )

    /**
     * The local entries are placed first, which gives them precedence in firstOrNull lookups.
     */
    private fun getMergedUserList(settings: Settings) =
        listOf(
            getLocalUserList(settings),
            getProvisionedUserList(settings)
        ).flatten()
}
