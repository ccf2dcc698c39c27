/*
 * Keeps a picker's current item list and a separate selection set, and publishes list updates
 * through one shared stream. Two serialized subjects feed that stream: remotlyChanged carries
 * loaded data and a private subject carries manual re-emissions. The merged stream copies each
 * emission into list before passing it on. replay(1).autoConnect() starts the pipeline at the
 * first subscription and hands the latest list to later subscribers.
 */
package com.lanvino.common.controller.im.dataprovider

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

abstract class AbstractFilePickerProvider<T> {
    val selectedItems = ArrayList<T>()
    var list = ArrayList<T>()
    private val sourceOfManuallyChangedList: Subject<ArrayList<T>> = PublishSubject.create<ArrayList<T>>().toSerialized()
    var remotlyChanged: Subject<List<T>> = PublishSubject.create<List<T>>().toSerialized()
    abstract fun reload()
    var source: Observable<List<T>>
    private fun cleanData() {
        sourceOfManuallyChangedList.onNext(ArrayList<T>())
    }

    fun clearSelection() {
        selectedItems.clear()
        // Re-emits the current list so subscribers redraw without selection marks; the replayed
        // value is a copy, since the map step clears and refills list.
        sourceOfManuallyChangedList.onNext(ArrayList(list))
    }

    fun isSelected(t: T): Boolean {
        return selectedItems.contains(t)
    }

    /**
     * Toggling emits nothing, so callers must redraw the affected row themselves.
     */
    fun toggleSelection(t: T) {
        if (selectedItems.contains(t)) {
            selectedItems.remove(t)
        } else {
            selectedItems.add(t)
        }
    }

    fun getSelectedItems_2(): List<T> {
        return selectedItems
    }

    val selectedCount: Int
        get() = selectedItems.size

    /**
     * Because replay shares one upstream, the map step runs once per emission however many
     * subscribers exist.
     */
    init {
        source = remotlyChanged
            .mergeWith(sourceOfManuallyChangedList)
            .map { newList: List<T> ->
                list.clear()
                list.addAll(newList)
                newList
            }
            .replay(1)
            .autoConnect()
    }
}
