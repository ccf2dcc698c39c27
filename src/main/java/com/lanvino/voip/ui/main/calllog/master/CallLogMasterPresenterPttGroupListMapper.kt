/*
 * Stream step that converts PTT call log rows into the group items shown in the call log list.
 */
package com.lanvino.voip.ui.main.calllog.master

import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.voip.ui.main.calllog.callloglist.mappers.PttLogMapper
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem

import io.reactivex.functions.Function

/**
 * The list is passed to PttLogMapper.mapToGroupList unchanged, so all grouping rules, including
 * the result for an empty list, live there.
 */
internal object CallLogMasterPresenterPttGroupListMapper : Function<MutableList<PttCallLogEntity>, List<GroupItem>> {
    /**
     * Converts PTT call log entities into group items through PttLogMapper; an empty list goes
     * straight to the mapper.
     */
    override fun apply(entities: MutableList<PttCallLogEntity>): List<GroupItem>
            = PttLogMapper.mapToGroupList(entities)
}
