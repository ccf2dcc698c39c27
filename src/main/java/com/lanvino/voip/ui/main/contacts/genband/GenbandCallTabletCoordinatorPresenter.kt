/*
 * Tablet coordinator presenter that applies the phone screen's account rules in one place. It
 * hides and disables the incoming-call answer control when FriendUtils reports the feature on for
 * the resolved account. It also forwards GENBAND_REQUEST_DIALOG as FIRE_TO_CALL_MODE_SCREEN and
 * disables transfer by the account setting. The answer check falls back to the incoming call's
 * account, while primaryAccount falls back to the most important call's account.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import android.view.View
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventType
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.genband.FriendUtils
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.presenters.CallTabletCoordinatorPresenter

class GenbandCallTabletCoordinatorPresenter : CallTabletCoordinatorPresenter() {

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    override fun updateViewProperties(viewId: Int) {
        super.updateViewProperties(viewId)

        // Runs after the base class has set this view's properties, so the values set below take
        // precedence for the answer control.
        val viewProps = getViewProperties(viewId)
        val call = incomingCall
        when (viewId) {
            R.id.call_screen_incoming_popup_answer -> {
                // Without a primary account, the incoming call's own account is used.
                val primary = accounts.primaryAccount ?: call?.account
                // With an incoming call and the feature on, the control is made invisible and
                // disabled, and with the feature off it is enabled. With no incoming call it is
                // disabled but keeps whatever visibility the base class set. The !! throws if a
                // call exists but neither it nor a primary account supplies an account.
                if (call != null && FriendUtils.isCCCDEnabledForAccount(primary!!, context)) {
                    viewProps.visibility = View.INVISIBLE
                }
                viewProps.isEnabled = if (call != null) !FriendUtils.isCCCDEnabledForAccount(primary!!, context) else false;
            }
        }
    }

    override fun onCoordinatedEvent(eventType: CoordinatedEventType, eventData: Bundle?) {
        super.onCoordinatedEvent(eventType, eventData)
        when (eventType) {
            CoordinatedEventType.GENBAND_REQUEST_DIALOG -> firePresenterEvent(Events.FIRE_TO_CALL_MODE_SCREEN, eventData)
            else -> {}
        }
    }

    /**
     * The account is read only when the base check is false. It throws if there is no primary
     * account and no most important call.
     */
    override fun isTransferDisabled(): Boolean {
        return super.isTransferDisabled() || primaryAccount!!.getBool(EAccountSetting.GenbandAccDisableCallTransfer)
    }

    enum class Events : IPresenterEventTypeEnum {
        FIRE_TO_CALL_MODE_SCREEN,
    }

    /**
     * Like the phone presenter, falls back to the account of the most important call when there is
     * no primary account.
     */
    val primaryAccount: Account?
        get() {
            return accounts.primaryAccount ?: mostImportantCall?.account
        }
}
