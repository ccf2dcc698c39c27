/*
 * Groups push-to-talk log rows into PttGroupItem sections, with one PttSubItem per row.
 * mapToGroupList opens a new section whenever sessionType or remoteId differs from the previous
 * row. mapToGroupItem builds one expanded section from a given list.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.mappers

import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.PttGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.PttSubItem

object PttLogMapper {

    /**
     * Only neighbouring rows merge: rows with remoteId a, a, b, a give three sections. An empty
     * list gives an empty result.
     */
    fun mapToGroupList(newEntityList: List<PttCallLogEntity>): List<GroupItem> {
        val sections = ArrayList<GroupItem>()
        var previous: PttCallLogEntity? = null
        var current: PttGroupItem? = null

        newEntityList.forEach { entity ->
            if (current != null && previous != null) {

                // Comparing with the previous row is enough, because every row already in the
                // section matched its predecessor on both fields.
                if (previous?.sessionType == entity.sessionType && previous?.remoteId == entity.remoteId) {
                    val contentItem = PttSubItem(entity)
                    current?.addContentItem(contentItem)
                } else {
                    current = PttGroupItem(entity)
                    val contentItem = PttSubItem(entity)
                    current?.addContentItem(contentItem)
                    sections.add(current as PttGroupItem)
                }

            } else {
                current = PttGroupItem(entity)
                current?.addContentItem(PttSubItem(entity))
                sections.add(current as PttGroupItem)
            }
            previous = entity
        }

        return sections
    }

    fun mapToGroupItem(
        entities: List<PttCallLogEntity>
    ): PttGroupItem? {
        // The last element becomes the header because the list is walked backwards. An empty list
        // returns null rather than throwing.
        var pttGroup: PttGroupItem? = null
        entities.asReversed().forEach { entity ->
            if (pttGroup == null) {
                pttGroup = PttGroupItem(entity).apply {
                    isExpanded = true
                    isCallButtonVisible = true
                    addContentItem(PttSubItem(entity))
                }
            } else {
                pttGroup?.addContentItem(PttSubItem(entity))
            }
        }
        return pttGroup
    }
}
