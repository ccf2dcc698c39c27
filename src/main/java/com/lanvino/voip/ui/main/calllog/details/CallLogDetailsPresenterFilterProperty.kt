/*
 * Delegated property for the call log details presenter's filter. ObservableProperty stores the
 * new filter and then calls afterChange, which swaps the presenter's contact subscription for a
 * fresh one.
 */
package com.lanvino.voip.ui.main.calllog.details

import com.lanvino.voip.ui.main.calllog.CallLogFilter
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Observes the presenter's call log filter: every change disposes the current
 * contact subscription and subscribes to the source again.
 */
class CallLogDetailsPresenterFilterProperty(
        private val initialValue: CallLogFilter,
        value: CallLogFilter,
        private val presenter: CallLogDetailsPresenter)
    : ObservableProperty<CallLogFilter>(value) {

    /**
     * Runs after every assignment, even when the new filter equals the old one, so setting the
     * same value still restarts the subscription.
     */
    override fun afterChange(property: KProperty<*>, oldValue: CallLogFilter, newValue: CallLogFilter) {
        // The old contact subscription is disposed before resubscribing, so results for the
        // previous filter stop arriving; the safe call skips this when nothing was subscribed yet.
        presenter.contactDisposable?.dispose()
        // By now the property already holds newValue, so a subscription that reads the filter sees
        // the new one.
        presenter.subscribeToSource()
    }
}
