/*
 * Keeps the stored login profiles as one list under a single setting, with one entry per username.
 * It serves that list as a snapshot through getAll and as a stream built by SettingRxObservable
 * from the same setting, using getAll as its source. Every write rebuilds the whole list and
 * stores it back.
 */
package com.lanvino.voip.ui.login.multiprofile

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.ProfileInfo
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.rx.SettingRxObservable

import io.reactivex.Observable

class MultiProfileRepository(private val settings: Settings) {
    private val mObservableList = SettingRxObservable(settings, ESetting.ProvisioningStoredProfiles) { getAll() }

    val observableList: Observable<List<ProfileInfo>>
        get() = mObservableList.observable

    private val list: List<ProfileInfo>
        get() = settings.getList(ESetting.ProvisioningStoredProfiles, ProfileInfo::class.java) ?: emptyList()

    fun getAll(): List<ProfileInfo> = list

    fun deleteProfile(username: String?) {
        // Drops every entry with this username. The filtered list is written back even when
        // nothing matched.
        val list = list.filter { it.username != username }
        settings.set(ESetting.ProvisioningStoredProfiles, list)
    }

    fun storeProfile(profileInfo: ProfileInfo) {
        // Removing entries with the same username before appending leaves exactly one entry for
        // that user. That entry is the new one, and it moves to the end of the list.
        val list = list.filter { it.username != profileInfo.username } + profileInfo
        settings.set(ESetting.ProvisioningStoredProfiles, list)
    }
}
