/*
 * Answers call-history requests by routing API paths to handlers that read the local call log, and
 * pushes status-change events when the missed-call or item count changes. Request bodies are XML,
 * parsed with the Simple XML Persister into request objects; queries go through the two DAOs,
 * always scoped to settings.owner, and results are turned into response objects via map. The
 * constructor subscribes to two count streams kept in one composite, and those events keep firing
 * until dispose is called. The showHistory route opens the main screen and returns no data.
 */
package com.lanvino.common.briaapi.handlers.callhistory

import android.content.Context
import android.content.Intent

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.Event
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.callhistory.dtos.CallHistoryItemRequest
import com.lanvino.common.briaapi.handlers.callhistory.dtos.CallHistoryItemResponse
import com.lanvino.common.briaapi.handlers.callhistory.dtos.CallHistoryRequest
import com.lanvino.common.briaapi.handlers.callhistory.dtos.CallHistoryResponse
import com.lanvino.common.briaapi.handlers.callhistory.dtos.MissedCallsResponse
import com.lanvino.common.briaapi.handlers.callhistory.dtos.ShowHistory
import com.lanvino.common.controller.calllog.db.calllogapi.CallLogApiDao
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogBaseDao
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import org.simpleframework.xml.core.Persister

class CallHistoryHandler(
        eventHandler: EventHandler,
        val dao: CallLogApiDao,
        val baseDao: CallLogBaseDao,
        val settings: Settings,
        val context: Context
) : HandlerBase(eventHandler) {

    companion object {
        /**
         * Intent extra keys that showHistory writes for the launched activity.
         */
        const val CALL_HISTORY_FILTER_TYPE = "CALL_HISTORY_FILTER_TYPE"
        const val CALL_HISTORY_TEXT_QUERY = "CALL_HISTORY_TEXT_QUERY"
        private const val TAG = "CallHistoryHandler"
    }

    /**
     * Holds both count subscriptions made in init; dispose clears it.
     */
    private val composite = CompositeDisposable()

    /**
     * skip(1) runs before distinctUntilChanged, so the first later value is not compared with the
     * dropped one: counts 2, 2, 3 give two events, for the second 2 and for 3.
     */
    init {
        // skip the current value, only actual changes are reported as events
        composite += dao.missedCallCountChanges(settings.owner)
                .skip(1)
                .distinctUntilChanged()
                .subscribe(Consumer {
                    // The event names only what changed, not the new count, so clients must call
                    // /status/missedCall to read it. An error goes to CrashInDebug and, as in any
                    // Rx stream, ends this subscription.
                    eventHandler.onNewEvent(
                            ApiEvent(
                                    Header(Header.Method.POST, "/statusChange"),
                                    ApiEvent.Body(Event("missedCall"))
                            )
                    )
                }, Consumer { CrashInDebug.with(TAG, it) })
        composite += dao.itemsCountChanges(settings.owner)
                .skip(1)
                .distinctUntilChanged()
                .subscribe(Consumer {
                    // Fires on any change in item count, including deletions.
                    eventHandler.onNewEvent(
                            ApiEvent(
                                    Header(Header.Method.POST, "/statusChange"),
                                    ApiEvent.Body(Event("callHistory"))
                            )
                    )
                }, Consumer { CrashInDebug.with(TAG, it) })
    }

    override val routes = listOf(
            Route("/status/callHistory") { statusCallHistory(it) },
            Route("/status/callHistoryItem") { statusCallHistoryItem(it) },
            Route("/status/missedCall") { statusMissedCall() },
            Route("/showHistory") { showHistory(it) }
    )

    private fun statusCallHistory(request: Request): Response {
        // A missing body gets 400 with no body, but malformed XML makes Persister.read throw, and
        // nothing here catches it.
        val requestBody = request.body ?: return Response(Header(status = Header.StatusCode.BAD_REQUEST_400), null)
        val historyRequest = Persister().read(CallHistoryRequest::class.java, requestBody.xml)

        // The branches split the log: "all" uses getAllNotMissed, so missed calls come only from
        // the missed type.
        val entities = when (historyRequest.entryType) {
            ShowHistory.Type.all -> dao.getAllNotMissed(settings.owner, historyRequest.count)
            ShowHistory.Type.missed -> dao.getAllMissed(settings.owner, historyRequest.count)
        }

        val items = entities.map { map(it) }
        return Response(Header(status = Header.StatusCode.OK_200), Response.Body(CallHistoryResponse(items)))
    }

    private fun statusCallHistoryItem(request: Request): Response {
        val requestBody = request.body ?: return Response(Header(status = Header.StatusCode.BAD_REQUEST_400), null)
        val historyRequest = Persister().read(CallHistoryItemRequest::class.java, requestBody.xml)

        // A non-numeric id makes toLong throw; an unknown id gives a null item that is still sent
        // with 200.
        val entity = baseDao.getBlocking(historyRequest.id.toLong(), settings.owner)
        val item = entity?.let { map(it) }
        return Response(Header(status = Header.StatusCode.OK_200), Response.Body(CallHistoryItemResponse(item)))
    }

    /**
     * Needs no request body.
     */
    private fun statusMissedCall(): Response {
        val missedCallCount = dao.getMissedCallCount(settings.owner)
        return Response(Header(status = Header.StatusCode.OK_200), Response.Body(MissedCallsResponse(missedCallCount)))
    }

    private fun showHistory(request: Request): Response {
        val requestBody = request.body ?: return Response(Header(status = Header.StatusCode.BAD_REQUEST_400), null)
        val historyRequest = Persister().read(ShowHistory::class.java, requestBody.xml)

        val intent = Intent(context, ModuleClassFinder.getInstance().mainActivityClass)
                .apply {
                    action = "com.lanvino.voip.action.SHOW_CALL_HISTORY"
                    // Required because context need not be an Activity, and starting an activity
                    // from any other context without a new task fails.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra(CALL_HISTORY_FILTER_TYPE, historyRequest.type.name)
                    // The text extra is added only when a query was given, so the activity must
                    // allow it to be missing.
                    historyRequest.text?.let { putExtra(CALL_HISTORY_TEXT_QUERY, it) }
                }
        context.startActivity(intent)

        // Returns 200 as soon as the start is requested, not once the screen appears.
        return Response(Header(status = Header.StatusCode.OK_200), null)
    }

    override fun dispose() {
        // clear() disposes both subscriptions but leaves the composite usable.
        composite.clear()
    }
}
