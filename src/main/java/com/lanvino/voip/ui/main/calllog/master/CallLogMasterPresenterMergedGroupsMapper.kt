/*
 * Combines two lists of call log group items into a single list, ordered newest first.
 */
package com.lanvino.voip.ui.main.calllog.master

import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem

import io.reactivex.functions.Function

/**
 * Example: first list with createdAt [5, 1] and second with [3] give [5, 3, 1]. The sort is
 * stable, so on equal createdAt the items from the first list stay ahead.
 */
internal object CallLogMasterPresenterMergedGroupsMapper : Function<Pair<List<GroupItem>, List<GroupItem>>, List<GroupItem>> {

    /**
     * Merges both group lists and sorts newest first by createdAt; duplicates present in both
     * lists are kept.
     */
    override fun apply(it: Pair<List<GroupItem>, List<GroupItem>>): List<GroupItem>
            = listOf(it.first, it.second)
            .flatten()
            .sortedByDescending(GroupItem::createdAt)
}
