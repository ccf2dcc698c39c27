/*
 * Reads and writes login profiles through a MultiProfileRepository built on settings, and gives
 * the screen a list sorted by username. The expandedItems set is shared with the adapter to
 * remember which rows are open. Deleting the last profile fires DISMISS so the screen closes.
 */
package com.lanvino.voip.ui.login.multiprofile

import com.lanvino.common.controller.settings.branding.ProfileInfo
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum

import io.reactivex.Observable

import java.util.HashSet

class ProfileListScreenPresenter : AbstractPresenter() {

    private val settings: Settings get() = BriaGraph.settings
    private val mRepository = MultiProfileRepository(settings)
    val expandedItems: MutableSet<String> = HashSet()

    /**
     * Each read of this property builds a new mapped stream. Sorting by username keeps the row
     * order stable between emissions.
     */
    val observableList: Observable<List<ProfileInfo>>
        get() = mRepository.observableList.map { l -> l.sortedBy { it.username } }

    enum class Events : IPresenterEventTypeEnum {
        DISMISS
    }

    fun delete(profileInfo: ProfileInfo) {
        mRepository.deleteProfile(profileInfo.username)

        if (mRepository.getAll().isEmpty()) {
            firePresenterEvent(Events.DISMISS)
        }
    }

    fun setNewValueForKeepPassword(profileInfo: ProfileInfo, newValue: Boolean) {
        profileInfo.keepPassword = newValue

        if (!profileInfo.keepPassword) {
            // Turning keep-password off drops the password before the profile is stored, so it is
            // not saved.
            profileInfo.password = null
        }

        mRepository.storeProfile(profileInfo)
    }
}
