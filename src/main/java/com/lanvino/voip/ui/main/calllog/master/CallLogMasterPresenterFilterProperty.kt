/*
 * Delegated property for the master presenter's call log filter. ObservableProperty stores the new
 * filter first and then calls afterChange, so onFilterChanged sees the updated value when it runs.
 */
package com.lanvino.voip.ui.main.calllog.master

import com.lanvino.voip.ui.main.calllog.CallLogFilter

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class CallLogMasterPresenterFilterProperty(
        private val initialValue: CallLogFilter,
        value: CallLogFilter,
        private val presenter: CallLogMasterPresenter
) : ObservableProperty<CallLogFilter>(value) {

    /**
     * Forwards every assignment to the presenter with the property, old and new filter;
     * initialValue is stored but not read here.
     */
    override fun afterChange(property: KProperty<*>, oldValue: CallLogFilter, newValue: CallLogFilter)
            = presenter.onFilterChanged(property, oldValue, newValue)
}
