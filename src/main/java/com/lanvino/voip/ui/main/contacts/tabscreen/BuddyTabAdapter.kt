/*
 * Base class for the buddy tab's list adapters that adds one abstract hook, which starts a
 * subscription and returns its Disposable.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable

/**
 * Adapter of the buddy tab, flat or grouped: it follows its presenter's data from [subscribe]
 * until the returned subscription is disposed, so the tab can swap adapters when the view
 * changes.
 */
abstract class BuddyTabAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    /**
     * The caller owns the returned Disposable and must dispose it to stop the adapter following
     * its data.
     */
    abstract fun subscribe(): Disposable
}
