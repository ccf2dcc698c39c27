/*
 * Backs the screen where users set their own presence. Each dependency is re-read from the
 * BriaGraph or BriaSipGraph singletons on every access. Edit permissions come from
 * EditabilityDecider. publishPresence may warn about Do Not Disturb, then sends an analytics
 * event, then hands the presence to OwnPresenceManager. Between onSubscribe and onUnsubscribe, two
 * observer fields turn presence-manager and status-list updates into presenter events.
 */
package com.lanvino.voip.ui.main.im

import android.os.Bundle

import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.filters.OrFilter
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.controller.license.features.EFeature
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.presence.OwnPresence
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.presence.PresenceStatusChangeEnabledProvider
import com.lanvino.common.controller.presence.PresenceStatuses
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.R

class PresenceChangePresenter : AbstractPresenter() {
    /**
     * These getters cache nothing, so each read returns whatever instance the graph holds at that
     * moment.
     */
    private val presenceStatuses: PresenceStatuses
        get() = BriaGraph.presenceStatuses
    private val settings: Settings
        get() = BriaGraph.settings
    private val accounts: IAccounts
        get() = BriaGraph.accounts
    private val licenseController: LicenseController
        get() = BriaGraph.licenseController
    private val editabilityDecider: EditabilityDecider
        get() = BriaSipGraph.imStatusChangePresenterEditabilityDecider
    private val ownPresenceManager: OwnPresenceManager
        get() = BriaGraph.ownPresenceManager

    /**
     * True only when the license grants IMPS and the ImPresence setting is on; both are checked
     * again on every read.
     */
    val isPresenceEnabled: Boolean
        get() = (licenseController.checkFeature(EFeature.IMPS)
                && settings.getBool(ESetting.ImPresence))

    /**
     * Kept in a field so that the instance attached in onSubscribe is the same one detached in
     * onUnsubscribe.
     */
    private val mPresenceStatusesObserver: PresenceStatuses.IPresenceStatusesObserver =
        object : PresenceStatuses.IPresenceStatusesObserver {
            override fun onPresenceListUpdated() {
                firePresenterEvent(Events.PRESENCE_LIST_UPDATED)
            }
        }
    private val mSelfPresenceUpdateObserver: OwnPresenceManager.IObserver =
        object : OwnPresenceManager.IObserver {
            // Both the new and the previous presence are ignored; listeners must read
            // activePresence to see the change.
            override fun onPresenceUpdate(presence: OwnPresence, previousPresence: OwnPresence) {
                firePresenterEvent(Events.PRESENCE_UPDATED_IN_CONTROLLERS)
            }
        }

    override fun onSubscribe() {
        super.onSubscribe()
        // Attached after super.onSubscribe, so events fire only while the presenter is subscribed.
        ownPresenceManager.observable.attachWeakObserver(mSelfPresenceUpdateObserver)
        presenceStatuses.observable.attachWeakObserver(mPresenceStatusesObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        // Detaches the same field instances that onSubscribe attached.
        ownPresenceManager.observable.detachObserver(mSelfPresenceUpdateObserver)
        presenceStatuses.observable.detachObserver(mPresenceStatusesObserver)
    }

    /**
     * Collapses the decider's answer to a Boolean, so both No_ reasons yield false.
     */
    fun canChangeStatus(): Boolean {
        return editabilityDecider.canChangeStatus() == EditingIsPossible.Yes
    }

    fun isCustomNoteVisible(): Boolean {
        return editabilityDecider.canChangeCustomNote() == EditingIsPossible.Yes
    }

    fun publishPresence(presence: OwnPresence) {
        // The warning toast is shown only if at least one active SIP or XMPP account exists. The
        // presence is published whether or not the toast fires.
        if (presence.status === EPresenceStatus.DoNotDisturb) {
            val accountsList =
                accounts.getAccounts(OrFilter.get(AccountsFilter.ACTIVE_SIP, AccountsFilter.ACTIVE_XMPP))
            if (!accountsList.isEmpty()) {
                val dndMessage: String =
                    context.getString(R.string.pr_message_dnd_warning)
                firePresenterEvent(Events.TOAST, dndMessage)
            }
        }

        // Analytics are sent before updateAndSavePresence, so the event is recorded even if that
        // update later fails.
        sendAnalytics(presence)
        ownPresenceManager.updateAndSavePresence(presence)
    }

    val activePresence: OwnPresence
        get() = ownPresenceManager.presence

    private fun sendAnalytics(presence: OwnPresence) {
        // Carries the status enum name and the real note, e.g. "DoNotDisturb" and the user's note
        // text.
        val analData = Bundle()
        analData.putString(
            "presence_status",
            getStatusStringForAnalytics(presence.status)
        )
        analData.putString(
            "presence_note",
            presence.getRealPresenceNote()
        )
        Analytics.send("presence_status_changed", analData)
    }

    /**
     * The status as sent with the presence change event: its enum name, e.g. "DoNotDisturb".
     */
    private fun getStatusStringForAnalytics(status: EPresenceStatus): String = status.name

    val list: List<EPresenceStatus>
        get() {
            return presenceStatuses.list
        }

    /**
     * Its answers depend only on the injected settings reader, the status-change provider and the
     * presence manager.
     */
    class EditabilityDecider(
        private val mSettings: ISettingsReader<ESetting>,
        private val mPresenceStatusChangeEnabledProvider: PresenceStatusChangeEnabledProvider,
        private val mPresenceCtrl: OwnPresenceManager
    ) {
        /**
         * Yes if either part is editable. Otherwise No_AcccountMissing if either part reports it.
         * Otherwise the status result, which is then No_FeatureMissing. Example: status
         * No_FeatureMissing and note No_AcccountMissing give No_AcccountMissing.
         */
        fun canChangeAnything(): EditingIsPossible {
            val statusIsEditable = canChangeStatus()
            val customNoteIsEditable = canChangeCustomNote()

            if (statusIsEditable == EditingIsPossible.Yes || customNoteIsEditable == EditingIsPossible.Yes) {
                return EditingIsPossible.Yes
            } else if (statusIsEditable == EditingIsPossible.No_AcccountMissing || customNoteIsEditable == EditingIsPossible.No_AcccountMissing) {
                return EditingIsPossible.No_AcccountMissing
            } else {
                return statusIsEditable
            }
        }

        fun canChangeStatus(): EditingIsPossible {
            // The feature check runs first, so a disabled feature reports No_FeatureMissing even
            // when the account check would also fail.
            if (!mPresenceStatusChangeEnabledProvider.isPresenceStatusChangeEnabled) {
                return EditingIsPossible.No_FeatureMissing
            }
            if (!mPresenceCtrl.canChangeToDnDStatus()) {
                return EditingIsPossible.No_AcccountMissing
            }
            return EditingIsPossible.Yes
        }

        fun canChangeCustomNote(): EditingIsPossible {
            // The FeatureDisableMyStatusNote setting wins over the account check in the same way.
            if (mSettings.getBool(ESetting.FeatureDisableMyStatusNote)) {
                return EditingIsPossible.No_FeatureMissing
            }
            if (!mPresenceCtrl.canChangeCustomNote()) {
                return EditingIsPossible.No_AcccountMissing
            }
            return EditingIsPossible.Yes
        }
    }

    enum class EditingIsPossible {
        Yes,
        No_FeatureMissing,
        No_AcccountMissing
    }

    /**
     * Only TOAST is fired with a payload, the warning message string; the other two events carry
     * none.
     */
    enum class Events : IPresenterEventTypeEnum {
        PRESENCE_UPDATED_IN_CONTROLLERS,
        TOAST,
        PRESENCE_LIST_UPDATED
    }
}
