/*
 * Decides whether a SIP or PTT call log entry is shown. An entry passes when its call type matches
 * the FilterType and, if a query is set, when the query occurs in its text fields. The copy
 * methods build new filters, so the type or the query can be changed while the other is kept.
 */
package com.lanvino.voip.ui.main.calllog

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallType
import com.lanvino.voip.R

class CallLogFilter(val type : FilterType, val query: String? = null) {

    fun filter(entity: CallLogEntity): Boolean {
        if (!callTypeFilterTypeComparator(entity.callType, this.type)) {
            return false
        }

        if (this.query == null) {
            return true
        }

        // The match is a case-sensitive substring test on the number or the remote name. For
        // example, the query "12" matches the number "+4912345".
        return entity.number.contains(query) || entity.remoteName.contains(query)

    }

    fun filter(entity: PttCallLogEntity): Boolean {
        if (!callTypeFilterTypeComparator(entity.callType, this.type)) {
            return false
        }

        if (this.query == null) {
            return true
        }

        // PTT entries are matched only on the remote display name, never on a number.
        return entity.remoteDisplayName.contains(this.query)
    }

    private fun callTypeFilterTypeComparator(entityType : CallType, filterType: FilterType) : Boolean {
        return when (filterType) {
            CallLogFilter.FilterType.ALL -> true
            // Blocked calls are counted as missed, so they show under MISSED as well as ALL.
            CallLogFilter.FilterType.MISSED -> entityType == CallType.MISSED || entityType == CallType.BLOCKED
            CallLogFilter.FilterType.CONFERENCE -> entityType == CallType.CONFERENCE || entityType == CallType.CONFERENCE_HOSTED
        }
    }

    private fun callTypeFilterTypeComparator(entityType : PttCallType, filterType: FilterType) : Boolean {
        return when (filterType) {
            CallLogFilter.FilterType.ALL -> true
            CallLogFilter.FilterType.MISSED -> entityType == PttCallType.MISSED
            // PTT entries never belong to the conference filter, so CONFERENCE rejects every PTT
            // entry.
            CallLogFilter.FilterType.CONFERENCE -> false
        }
    }

    /**
     * The current filter is not changed; the result keeps this filter's type with the new query.
     */
    fun copyWithQuery(query : String) = CallLogFilter(type, query)

    fun copyWithType(type : FilterType) = CallLogFilter(type, query)

    /**
     * nameResId is the string resource that names each filter type.
     */
    enum class FilterType(val nameResId: Int) {
        ALL(R.string.tCallLogFilterAll),
        MISSED(R.string.tCallLogFilterMissed),
        CONFERENCE(R.string.tCallLogFilterConference)
    }
}
