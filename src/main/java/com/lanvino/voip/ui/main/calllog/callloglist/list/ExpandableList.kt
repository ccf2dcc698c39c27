/*
 * Keeps call log groups with at most one group, the focused one, expanded, and its sub-items
 * inserted right after it in the view list. Callers pass view positions, and adjustViewPointer
 * turns them into group indexes before any group is read or changed. setFocus toggles: focusing
 * the expanded group again collapses it, and focusing another group collapses the old one first.
 * Each change ends with updateViewList, which rebuilds the flat list that is displayed.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.list

import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.ConfGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.PttGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.SipGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.RecordSubItem
import kotlin.math.abs

class ExpandableList : ListContainer() {
    override fun setFocus(position: Int): Boolean {
        // The position counts the sub-items of the expanded group, so it is converted to a group
        // index first.
        val selfPosition = adjustViewPointer(position)
        if (interGroups.size < selfPosition) return false
        when {
            // Focusing the same group a second time collapses it and leaves nothing focused.
            selfPosition == focusPosition -> {
                interGroups[selfPosition].isExpanded = false
                focusPosition = INVALID_INDEX
            }
            else -> {
                // Only one group may be expanded, so the previous one is closed before the new one
                // opens.
                if (focusPosition != INVALID_INDEX){
                    interGroups[focusPosition].isExpanded = false
                }
                interGroups[selfPosition].isExpanded = true
                focusPosition = selfPosition
            }
        }
        updateViewList()
        return true
    }

    override fun removeFocus(position: Int): Boolean {
        val selfPosition = adjustViewPointer(position)
        // An unknown index leaves focus unchanged and returns false. Otherwise the named group is
        // collapsed and focus is cleared.
        interGroups.getOrNull(selfPosition)?.apply {
            isExpanded = false
            focusPosition = INVALID_INDEX
            updateViewList()
            return true
        }
        return false
    }


    override fun getGroupItemAt(position: Int): SipGroupItem? {
        val selfPosition = adjustViewPointer(position)
        if (selfPosition == INVALID_INDEX) return null
        if (selfPosition > interGroups.size - 1) return null
        return interGroups[selfPosition] as? SipGroupItem
    }

    override fun getConfGroupItemAt(position: Int): ConfGroupItem? {
        val selfPosition = adjustViewPointer(position)
        if (selfPosition == INVALID_INDEX) return null
        if (selfPosition > interGroups.size - 1) return null
        return interGroups[selfPosition] as? ConfGroupItem
    }

    override fun getPttGroupItemAt(position: Int): PttGroupItem? {
        val selfPosition = adjustViewPointer(position)
        if (selfPosition == INVALID_INDEX) return null
        if (selfPosition > interGroups.size - 1) return null
        return interGroups[selfPosition] as? PttGroupItem
    }

    override fun getRecordItemAt(position: Int): RecordSubItem? {
        if (position == INVALID_INDEX) return null
        if (position > innerViewList.size - 1) return null
        // Sub-items are addressed by raw view position, which is focusPosition + 1 + their index.
        // For example, focusPosition 2 and position 4 give sub-item 1.
        return interGroups[focusPosition].subItems[position - focusPosition - 1] as? RecordSubItem
    }

    override fun getIGroupItemAt(position: Int): GroupItem? {
        val selfPosition = adjustViewPointer(position)
        if (selfPosition == INVALID_INDEX) return null
        if (selfPosition > interGroups.size - 1) return null
        return interGroups[selfPosition]
    }

    override fun updateViewList() {
        innerViewList.clear()
        if (focusPosition == INVALID_INDEX) innerViewList.addAll(interGroups)
        else {
            val newList = interGroups.toMutableList<CallLogItemBase>()
            // The sub-items go right after the focused group, which pushes every later group down
            // by the sub-item count.
            newList.addAll(focusPosition + 1, interGroups[focusPosition].subItems)
            innerViewList.addAll(newList)
        }
    }

    // Maps a view position to a group index, skipping the sub-items shown under the expanded group
    private fun adjustViewPointer(pos: Int): Int {
        // Example: group 2 is focused and has 3 sub-items. View position 6 is the group after
        // them, and 6 - 3 gives group index 3. Positions up to the focused one are already group
        // indexes.
        return when {
            focusPosition == INVALID_INDEX -> pos
            pos > focusPosition -> abs(pos - interGroups[focusPosition].subItems.size)
            else -> pos
        }
    }
}
