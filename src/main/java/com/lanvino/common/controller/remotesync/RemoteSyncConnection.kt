/*
 * Owns one SDK remote-sync session and keeps the account list and settings object that are pushed
 * to it. The session is created from the given API with the given handler. The handler is attached
 * to this connection at construction, so connection-state events come back through
 * connectionStateUpdate. configure sets the URL, device info, password and accounts. connect and
 * disconnect then drive the session, and each account change rebuilds the account strings for both
 * the session and the cached settings. dispose disconnects and destroys the session, and the
 * handler is removed and detached once a matching state event arrives.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.SipRemoteSyncApi
import com.rendator.sdk.pb.Remotesync
import com.rendator.sdk.pb.WebSocketSettings

class RemoteSyncConnection<H: SyncHandler>(
    private val sipRemoteSyncApi: SipRemoteSyncApi,
    val handler: H
) : ConnectionStateWatcher {

    data class Settings(
        val webSocketSettings: WebSocketSettings,
        val deviceInfo: Remotesync.ClientDeviceInfo,
        val password: String,
        val accounts: List<SyncAccount>
    )

    /**
     * The session is created with the handler before init attaches it, and the handler drops any
     * connection-state event it gets while no watcher is attached.
     */
    private val sipSync : SipRemoteSync = sipRemoteSyncApi.Create(handler)
    private var disposing = false

    private val accountsInternal = mutableListOf<SyncAccount>()
    /**
     * This settings object is reused across configure and account changes, so fields that a call
     * does not touch keep their earlier values.
     */
    private var settingsInternal = Remotesync.RemoteSyncSettings()

    /**
     * This is a read-only view of the same mutable list, so callers see every later change made
     * here.
     */
    val accounts : List<SyncAccount> = accountsInternal

    init {
        handler.attach(this)
    }

    val historyBitsHelper = CallHistoryBitsHelper(sipSync)

    fun connect() : Long = sipSync.Connect()
    fun disconnect() : Long = sipSync.Disconnect()

    /**
     * Appends without checking for duplicates, then replaces the accounts of both the session and
     * the settings with the account strings of the whole list.
     */
    fun addAccounts(accounts: List<SyncAccount>) {

        accountsInternal.addAll(accounts)
        settingsInternal.clearAccounts()

        accountsInternal
            .map { it.account }
            .also {
                sipSync.setAccounts(it)
                settingsInternal.setAccounts(it)
            }
    }

    /**
     * Removes every held account whose account string matches one in the argument, and ignores
     * unknown accounts in the argument. For held [sip:a, sip:b] and argument [sip:b], the map
     * becomes a→[a] and b→[b, b], so only a survives with a size below 2. Held accounts that share
     * one account string collapse to the last one, because each key keeps a single list.
     */
    fun removeAccount(accounts: List<SyncAccount>) {
        val accOpMap = mutableMapOf<String, MutableList<SyncAccount>>()

        // Fill map with accounts to check (only main acc)
        for (a in accountsInternal) {
            accOpMap[a.account] = mutableListOf(a)
        }

        // Check if account added to map already (by main acc)
        for (a in accounts) {
            if (accOpMap.containsKey(a.account)) {
                accOpMap[a.account]?.add(a)
            }
        }

        // Filter map: keep only accounts that were not requested for removal
        val needtToDeleteAccs = mutableMapOf<String, MutableList<SyncAccount>>()
        for (a in accOpMap) {
            if (a.value.size < 2) {
                needtToDeleteAccs.put(a.key, a.value)
            }
        }

        // Need to sync accounts changes
        accountsInternal.clear()
        accountsInternal.addAll(needtToDeleteAccs.values.flatten())
        settingsInternal.clearAccounts()
        accountsInternal
            .map { it.account }
            .also {
                settingsInternal.setAccounts(it)
                sipSync.setAccounts(it)
            }
    }

    fun configure(settings : Settings) {

        settingsInternal.webSocketSettings = settings.webSocketSettings
        settingsInternal.accounts = settings.accounts.map { it.account }
        settingsInternal.setClientDeviceInfo(settings.deviceInfo)
        settingsInternal.setPassword(settings.password)

        // Accounts reach the session here through the settings object, and accountsInternal is
        // only replaced after the push.
        sipSync.ConfigureSettings(settingsInternal)

        accountsInternal.clear()
        accountsInternal.addAll(settings.accounts)
    }

    fun isSameUrl(url: String): Boolean = url == settingsInternal.webSocketSettings.webSocketURL

    fun dispose() {

        // The flag is set first so that the state event raised by the disconnect is treated as the
        // end of this connection.
        disposing = true

        sipSync.Disconnect()

        // We expect to get DISCONNECTED event in onConnectionState where we will detach
        // handler from this connection and the remove it from SipRemoteSyncApi

        sipSync.Destroy()
    }


    fun send(request : SyncRequest) = request.send(sipSync)

    override fun connectionStateUpdate(event: Remotesync.RemoteSyncEvents.ConnectionStateEvent) {

        // Acts only after dispose. State 0 or 3 removes the handler from the API and detaches it,
        // so later events no longer reach this object.
        if (disposing && (event.currentState == 0 || event.currentState == 3)) {
            sipRemoteSyncApi.removeHandler(handler)
            handler.detach()
        }
    }
}
