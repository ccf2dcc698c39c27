/*
 * Turns call log rows into expandable list sections. mapToGroupList walks the rows once and splits
 * them into runs of consecutive rows that belong together. It then turns each run into a
 * SipGroupItem or a ConfGroupItem. The section's header comes from the run's first row, and every
 * row of the run becomes a sub-item: a RecordSubItem if it has a recording, a GenericSubItem if
 * not. mapToGroupItem builds one expanded section from a list that is already chosen, walking it
 * from the end. In both paths, the section class is picked from the call type of a single row, so
 * the first row decides the type of the whole run.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.mappers

import android.content.Context
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.util.Validator
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.ConfGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.SipGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.GenericSubItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.RecordSubItem

object DefaultLogMapper {

    /**
     * Only adjacent rows are merged, so the input order decides the sections. For example, rows
     * with numbers 1, 1, 2, 1 (same account, no IP domain) give three sections: [1,1], [2] and
     * [1]. An empty input gives an empty list.
     */
    fun mapToGroupList(newEntityList: List<CallLogEntity>, accounts: IAccounts, context: Context): List<GroupItem> {
        val sections = mutableListOf<GroupItem>()
        val entityGroups = ArrayList<MutableList<CallLogEntity>>()

        // Build sections containing multiple entries grouped by group key
        var i = -1
        newEntityList.forEach { entity ->
            if (entityGroups.isEmpty()) {
                i++
                entityGroups.add(i, mutableListOf(entity))
            } else {
                // Each row is compared with the run's first row, not with the row just before it.
                val groupKey = entityGroups[i].first()
                // The rules are tried in order, so the conference rules apply only when both rows
                // have the same conference type. A hosted row next to a plain conference row falls
                // through to the number checks. If a number has no "//", substringAfter yields the
                // whole number, so such numbers are compared in full.
                val belongsToGroup =
                    if (groupKey.callType == CallType.CONFERENCE_HOSTED && entity.callType == CallType.CONFERENCE_HOSTED) {
                        // Consecutive hosted conferences always share one section
                        true
                    } else if (groupKey.callType == CallType.CONFERENCE && entity.callType == CallType.CONFERENCE) {
                        // Conference entries are grouped by the conference ID that follows "//"
                        groupKey.number.substringAfter("//") == entity.number.substringAfter("//")
                    } else if (Validator.isValidIpAddress(entity.remoteDomain) || Validator.isValidIpAddress(groupKey.remoteDomain)) {
                        // If either side's remote domain passes the IP check, only the raw number
                        // strings must match exactly, and the account is not compared.
                        groupKey.number == entity.number
                    } else {
                        // Otherwise the match uses compareNumber with the context and also
                        // requires the same account username. The same number reached through two
                        // accounts therefore splits into two runs.
                        groupKey.compareNumber(entity, context) && groupKey.accountUsername == entity.accountUsername
                    }

                if (belongsToGroup) {
                    entityGroups[i].add(entity)
                } else {
                    i++
                    entityGroups.add(i, mutableListOf(entity))
                }
            }
        }

        entityGroups.forEach { group ->
            val entity = group.first()
            // The section type follows only the run's first row, and a SIP section's header is
            // built from that row and the accounts.
            val section = when (entity.callType) {
                CallType.COMPLETED_ELSEWHERE,
                CallType.MISSED,
                CallType.INCOMING,
                CallType.FORWARDED,
                CallType.BLOCKED,
                CallType.VOICE_MAIL,
                CallType.OUTGOING ->
                    SipGroupItem(group.first(), accounts).apply {
                        // Build subsections entries inside section
                        group.forEach { entity ->
                            if (entity.recordFileName.isNotEmpty()) {
                                // Every row of the run, including the first one, becomes a
                                // sub-item. A non-empty recordFileName marks a recording.
                                addRecordItem(RecordSubItem(entity))
                            } else {
                                addContentItem(GenericSubItem(entity))
                            }
                        }
                    }

                CallType.CONFERENCE_HOSTED,
                CallType.CONFERENCE ->
                    ConfGroupItem(entity).apply {
                        group.forEach { entity ->
                            if (entity.recordFileName.isNotEmpty()) {
                                addRecordItem(RecordSubItem(entity))
                            } else {
                                addContentItem(GenericSubItem(entity))
                            }
                        }
                    }
            }
            sections.add(section)
        }

        return sections
    }

    /**
     * Builds a single section whose header comes from the last element, because the list is walked
     * in reverse; the sub-items also end up in reverse order. It throws IllegalArgumentException
     * on an empty list, so for any accepted input the result is non-null.
     */
    fun mapToGroupItem(entities: List<CallLogEntity>, accounts: IAccounts): GroupItem? {
        if (entities.isEmpty()) throw IllegalArgumentException("Can't build group from empty list!")

        val item = when (entities.first().callType) {
            CallType.COMPLETED_ELSEWHERE,
            CallType.MISSED,
            CallType.INCOMING,
            CallType.FORWARDED,
            CallType.BLOCKED,
            CallType.VOICE_MAIL,
            CallType.OUTGOING -> {
                var sipGroup: SipGroupItem? = null
                entities.asReversed().forEach { entity ->
                    if (sipGroup == null) {
                        sipGroup = SipGroupItem(entity, accounts).apply {
                            // A SIP section built here starts expanded with its call button shown.
                            // The conference branch keeps ConfGroupItem's own defaults.
                            isExpanded = true
                            isCallButtonVisible = true
                            addContentItem(entity)
                        }
                    } else {
                        sipGroup?.addContentItem(entity)
                    }
                }
                sipGroup
            }

            CallType.CONFERENCE,
            CallType.CONFERENCE_HOSTED -> {
                var confGroup: ConfGroupItem? = null
                entities.asReversed().forEach { entity ->
                    if (confGroup == null) {
                        confGroup = ConfGroupItem(entity).apply {
                            addContentItem(entity)
                        }
                    } else {
                        confGroup?.addContentItem(entity)
                    }
                }
                confGroup
            }
        }

        return item
    }

    /**
     * Picks the sub-item kind by whether the row has a recording file name. mapToGroupItem uses
     * this helper, while mapToGroupList repeats the same test inline.
     */
    private fun SipGroupItem.addContentItem(entity: CallLogEntity) =
            if (entity.recordFileName.isNotEmpty()) {
                addRecordItem(RecordSubItem(entity))
            } else {
                addContentItem(GenericSubItem(entity))
            }

    private fun ConfGroupItem.addContentItem(entity: CallLogEntity) =
            if (entity.recordFileName.isNotEmpty()) {
                addRecordItem(RecordSubItem(entity))
            } else {
                addContentItem(GenericSubItem(entity))
            }
}
