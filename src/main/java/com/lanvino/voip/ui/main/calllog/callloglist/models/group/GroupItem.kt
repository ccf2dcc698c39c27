/*
 * Defines the call log group contract: UI flags, group type, contact-match state, sub-items and
 * contact matching. The companion builds group ids from entity ids and formats dates as relative
 * spans.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import android.text.format.DateUtils
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.SubGroupItem
import io.reactivex.Maybe

interface GroupItem: CallLogItemBase {
    enum class GroupType {
        DEFAULT, CONF, PTT_ONE_TO_ONE, PTT_ONE_TO_MANY
    }

    var isSelected : Boolean

    var isExpanded: Boolean

    var isCallButtonVisible: Boolean

    val type : GroupType

    val contact: GroupContact

    val buddy: Buddy?

    val subItems : List<SubGroupItem>

    /**
     * The returned Maybe emits the found contact or completes empty when none is found.
     */
    fun matchWithContact(buddies: Buddies, accounts: IAccounts, genband : GenbandContactModule?): Maybe<FindContactResult>

    /**
     * Resets the contact state so that notMatched() reports true again.
     */
    fun markContactInfoAsDeprecated()

    val entityId : Long

    companion object {
        // Group ids are the entity id prefixed with "g"
        internal fun createUniqueId(entity: CallLogEntity) = "g${entity.id}"

        /**
         * PTT entities get the same prefix, so a call log entity and a PTT entity with equal ids
         * produce equal strings.
         */
        internal fun createUniqueId(entity: PttCallLogEntity): String = "g${entity.id}"

        /**
         * The result depends on the current clock, so the same date formats differently as time
         * passes, at minute resolution.
         */
        fun formatDate(date: Long): String = DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString()
    }
}
