/*
 * Turns a batch of PTT call log entities into at most one PttGroupItem for the details screen. The
 * result is an ObservableSource, so an operator such as flatMap can drop a batch by completing
 * empty.
 */
package com.lanvino.voip.ui.main.calllog.details

import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.voip.ui.main.calllog.callloglist.mappers.PttLogMapper
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.PttGroupItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/** Maps PTT call log entities to a single group item, or to nothing when none can be built. */
internal object CallLogDetailsPresenterPttGroupItemMapper : Function<List<PttCallLogEntity>, ObservableSource<out PttGroupItem>> {

    /**
     * Example: three entities that the mapper turns into one item give a single emission of that
     * item; zero entities, or a null item from the mapper, give no emission and only completion.
     */
    override fun apply(entities: List<PttCallLogEntity>): ObservableSource<out PttGroupItem> {
        return when {
            // An empty list emits nothing, so downstream never receives a group item for no
            // entities.
            entities.isEmpty() -> Observable.empty()
            else -> {
                val item = PttLogMapper.mapToGroupItem(entities)
                // The mapper may return null even for a non-empty list; that case also completes
                // empty, because Observable.just rejects null.
                if (item == null) Observable.empty() else Observable.just(item)
            }
        }
    }
}
