/*
 * Boolean delegate that calls CallLogMasterPresenter.onLayoutTypeChanged whenever the layout type
 * flag is assigned.
 */
package com.lanvino.voip.ui.main.calllog.master

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * It's used to notify [CallLogMasterPresenter] about changes to layout type
 */
class CallLogMasterPresenterLayoutTypeProperty(
        private val initialValue: Boolean,
        value: Boolean,
        private val presenter: CallLogMasterPresenter
) : ObservableProperty<Boolean>(value) {

    /**
     * ObservableProperty runs this after every assignment, even one that keeps the same value, so
     * the presenter may see oldValue equal to newValue.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean)
            = presenter.onLayoutTypeChanged(property, oldValue, newValue)
}
