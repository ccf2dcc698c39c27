/*
 * Base presenter for call log screens that asks subscribers to refresh: DATA_SET_CHANGED fires
 * once on subscribe and again on every system time tick while subscribed. onSubscribe and
 * onUnsubscribe must come in pairs, because the receiver is registered in one and removed in the
 * other.
 */
package com.lanvino.voip.ui.main.calllog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum

abstract class CallLogAbstractPresenter : AbstractPresenter() {

    companion object {
        const val FILTER_CALL_TYPE = "FILTER_CALL_TYPE"
        const val FILTER_TEXT_QUERY = "FILTER_TEXT_QUERY"
    }

    private val mTimeTickReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            firePresenterEvent(Events.DATA_SET_CHANGED)
        }
    }

    override fun onSubscribe() {
        super.onSubscribe()
        firePresenterEvent(Events.DATA_SET_CHANGED)
        // ACTION_TIME_TICK is delivered once a minute and only to receivers registered in code, as
        // this one is.
        context.applicationContext.registerReceiver(mTimeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        context.applicationContext.unregisterReceiver(mTimeTickReceiver)
    }

    enum class Events  : IPresenterEventTypeEnum {
        /**
         * Notify observers that something has changed in the dataset.
         */
        DATA_SET_CHANGED
    }
}
