/*
 * Declares what the list needs from a row to diff it: a creation time, an identity, a view type
 * and two levels of equality.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models;

/**
 * A row of the call log list: a group or one of its sub items. The list diffs rows by their
 * unique identifier and rebinds a kept row when its full data set changed; the adapter picks the
 * view holder by the item type. Rows are cloned before they are handed to the list, so the list
 * keeps a snapshot.
 */
public interface CallLogItemBase {
    long createdAt();

    String getUniqueIdentifier();

    int getItemType();

    boolean equalsByFullDataSet(CallLogItemBase other);

    boolean equalsByImmutableDataSet(CallLogItemBase other);

    /**
     * Declaring clone here makes it public, overriding Object's protected clone, so callers can
     * copy rows through the interface.
     */
    CallLogItemBase clone();
}
