/*
 * Keeps call log groups as a plain list in which a group is marked selected instead of expanded.
 * View positions and group indexes are therefore the same, and no sub-items are shown. The getters
 * read groups directly by position. They return null for -1, for an out-of-range position or for a
 * group of another type, and getRecordItemAt always returns null.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.list

import com.lanvino.voip.ui.main.calllog.callloglist.models.group.ConfGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.PttGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.SipGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.RecordSubItem

class FlatList : ListContainer() {
    override fun setFocus(position: Int): Boolean {
        if (interGroups.size < position) return false
        // Focusing the selected group again keeps it selected and returns true, where
        // ExpandableList would collapse it.
        if (position == focusPosition) return true
        // Only one group stays selected, so the previous selection is cleared first.
        if (focusPosition != INVALID_INDEX)
            interGroups[focusPosition].isSelected = false
        interGroups[position].isSelected = true
        focusPosition = position
        updateViewList()
        return true
    }

    override fun removeFocus(position: Int): Boolean {
        if (interGroups.size < position) return false
        // Focus is cleared whichever group was selected; only the named group's flag is reset.
        interGroups[position].isSelected = false
        focusPosition = INVALID_INDEX
        updateViewList()
        return true
    }

    override fun getGroupItemAt(position: Int): SipGroupItem? {
        if (position == INVALID_INDEX) return null
        if (position > interGroups.size - 1) return null
        return interGroups[position] as? SipGroupItem
    }

    override fun getConfGroupItemAt(position: Int): ConfGroupItem? {
        if (position == INVALID_INDEX) return null
        if (position > interGroups.size - 1) return null
        return interGroups[position] as? ConfGroupItem
    }

    override fun getPttGroupItemAt(position: Int): PttGroupItem? {
        if (position == INVALID_INDEX) return null
        if (position > interGroups.size - 1) return null
        return interGroups[position] as? PttGroupItem
    }

    override fun getIGroupItemAt(position: Int): GroupItem? {
        if (position == INVALID_INDEX) return null
        if (position > interGroups.size - 1) return null
        return interGroups[position]
    }

    override fun getRecordItemAt(position: Int): RecordSubItem? {
        return null
    }

    override fun updateViewList() {
        // The view list is always the groups themselves, and selection is carried only by each
        // item's isSelected flag.
        innerViewList.clear()
        innerViewList.addAll(interGroups)
    }
}
