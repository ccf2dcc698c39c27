/*
 * Serves the screen-share routes of the API from the current state of the collaboration
 * controller. The status route reads collab at request time and wraps the share state and the join
 * URL in a Session inside a ScreenShareResponse. Construction attaches a CollabListener, built on
 * the same event handler, to the controller's observable.
 */
package com.lanvino.common.briaapi.handlers.screenshare

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.screenshare.dtos.ScreenShareResponse
import com.lanvino.common.briaapi.handlers.screenshare.dtos.Session
import com.lanvino.common.briaapi.handlers.screenshare.dtos.StateType
import com.lanvino.common.controller.collaboration.CollaborationController

class ScreenShareHandler (
    eventHandler: EventHandler,
    private val collab: CollaborationController
) : HandlerBase(eventHandler){

    /**
     * Kept in a field so the handler holds a reference to the listener that init attaches through
     * attachWeakObserver.
     */
    private val collabListener = CollabListener(eventHandler)

    override val routes: List<Route> = mutableListOf(
        Route("/status/screenShare") { screenShareStatus() },
        Route("/startScreenShare") { startScreenShare() },
    )

    init {
        collab.observable.attachWeakObserver(collabListener)
    }


    private fun startScreenShare(): Response {
        return Response(
            header = Header(statusCode = Header.StatusCode.BAD_REQUEST_400),
            body = null
        )
    }

    private fun screenShareStatus(): Response {

        // isScreenshareActive is read on each request, so the reply reflects the controller's
        // state at the moment the route is called.
        val state = getStateType(collab.isScreenshareActive)

        val url = collab.screenshareUrl
        // A null URL and an empty URL both become "", so joinUrl is always a non-null string.
        val urlStr = if (url.isNullOrEmpty())
            ""
        else
            url

        val session = Session(
            joinUrl = urlStr,
            status = state
        )

        val screenShareResponse = ScreenShareResponse(
            session = session
        )

        return Response(
            header = Header(statusCode = Header.StatusCode.OK_200),
            body = Response.Body(
                screenShareResponse
            )
        )
    }

    private fun getStateType(isScreenShareActive: Boolean): StateType {
        return when (isScreenShareActive) {
            true -> StateType.active
            false -> StateType.inactive
        }
    }
}
