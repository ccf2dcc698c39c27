/*
 * Base class for call log list holders. It keeps the groups, the flat list shown to the view and
 * the index of the focused group, and it leaves focusing and building the view list to subclasses.
 * replaceWith merges a fresh set of groups while keeping unchanged item objects and the focus.
 * copyTo moves both content and focus into another container. The methods here that change groups
 * or focus end with updateViewList, so viewList stays in step with them.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.list

import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.ConfGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.PttGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.SipGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.RecordSubItem
import java.util.concurrent.CopyOnWriteArrayList

abstract class ListContainer {

    companion object {
        const val INVALID_INDEX = -1
    }
    /**
     * Holds groups in data order. focusPosition indexes this list, not viewList.
     */
    protected val interGroups = CopyOnWriteArrayList<GroupItem>()
    /**
     * Rebuilt by updateViewList. The viewList getter returns this same list object.
     */
    protected val innerViewList = mutableListOf<CallLogItemBase>()
    var focusPosition = INVALID_INDEX
        protected set

    val viewList: List<CallLogItemBase>
        get() = innerViewList

    abstract fun setFocus(position: Int): Boolean
    abstract fun removeFocus(position: Int): Boolean

    fun clear() {
        interGroups.clear()
        focusPosition = INVALID_INDEX
        updateViewList()
    }

    fun empty() = interGroups.isEmpty()
    fun isNotEmpty() = !empty()

    protected abstract fun updateViewList()

    abstract fun getGroupItemAt(position: Int): SipGroupItem?
    abstract fun getConfGroupItemAt(position: Int): ConfGroupItem?
    abstract fun getPttGroupItemAt(position: Int): PttGroupItem?
    abstract fun getRecordItemAt(position: Int): RecordSubItem?
    abstract fun getIGroupItemAt(position: Int): GroupItem?

    fun getGroups(): List<GroupItem> = interGroups

    fun replaceWith(list: List<GroupItem>) {
        if (list.isEmpty()) {
            interGroups.clear()
            focusPosition = INVALID_INDEX
            updateViewList()
        } else {
            if (interGroups.isEmpty()) {
                interGroups.addAll(list)
                updateViewList()
            } else {
                val newList = list.toMutableList()
                val focusedEntityId = when (focusPosition) {
                    INVALID_INDEX -> null
                    else -> interGroups[focusPosition].entityId
                }
                // Maps each new item's unique identifier to its position. If two items share an
                // identifier, toMap keeps the later position.
                val mapper = newList.mapIndexed { pos, item -> item.getUniqueIdentifier() to pos }.toMap()
                interGroups.forEach { item ->
                    mapper[item.getUniqueIdentifier()]?.let { newItemPos ->
                        val newItem = newList[newItemPos]
                        // When an old item's immutable data matches its new version, the old
                        // object is kept in its new slot, so flags set on it such as isExpanded
                        // survive the refresh.
                        if (newItem.equalsByImmutableDataSet(item)) {
                            newList[newItemPos] = item
                        }
                    }
                }
                interGroups.clear()
                interGroups.addAll(newList)
                // Focus is reset here and then found again by entityId, because the focused group
                // may have moved or been removed. setFocus then applies the subclass's own
                // focusing rule at the new index.
                focusPosition = INVALID_INDEX
                focusedEntityId?.also { entityId ->
                    val pos = interGroups.indexOfFirst { it.entityId == entityId }
                    if (pos != INVALID_INDEX) {
                        setFocus(pos)
                    } else focusPosition = INVALID_INDEX
                }
                updateViewList()
            }
        }
    }

    fun copyTo(other: ListContainer) {
        val focused = focusPosition
        // Focus is dropped here before copying, and the same index is focused on the other
        // container once it holds the groups.
        if (focused != INVALID_INDEX) removeFocus(focused)
        other.replaceWith(interGroups)
        if (focused != INVALID_INDEX) other.setFocus(focused)
    }

}
