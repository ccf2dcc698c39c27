/*
 * Checks whether a call is active and its remote user exactly equals the code of a custom
 * quick-start item that has showDtmf set. The CallInfo overload loads the items from the settings
 * graph, then passes the state, remote user and items to the second overload, which does the
 * check.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.settings.branding.CustomQuickStartMenuItem
import com.lanvino.common.modules.BriaGraph
import com.lanvino.voip.ui.main.dialer.quickstart.QuickStartCustomItemsProvider

object AbstractCallPresenterHelper {

    private const val LOG_TAG = "AbstractCallPresenterHelper"

    fun isActiveCallToOneOfCustomQuickStartItemsWithDtmf(callInfo: CallInfo): Boolean {

        val punchThroughDialerNumbers = QuickStartCustomItemsProvider(BriaGraph.settings).getCustomQuickStartItems()

        return isActiveCallToOneOfCustomQuickStartItemsWithDtmf(callInfo.state, callInfo.remoteUser, punchThroughDialerNumbers)
    }

    fun isActiveCallToOneOfCustomQuickStartItemsWithDtmf(callState: CallInfo.ECallState, phoneNumber: String, customQuickStartMenuItems: Iterable<CustomQuickStartMenuItem>): Boolean {
        // Any non-ACTIVE state, such as INCOMING or OUTGOING, returns false before any item is
        // examined.
        if (callState != CallInfo.ECallState.ACTIVE) return false

        return customQuickStartMenuItems
                .filter { it.showDtmf }
                .any { it.code == phoneNumber }
    }
}
