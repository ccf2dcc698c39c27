/*
 * Runs a WebSocket server for the API on the configured port and turns each text message into a
 * header plus an optional XML body. It rejects clients that AccessController does not allow,
 * dispatches to the route whose name matches, and sends back the formatted response. Handlers push
 * asynchronous events through onNewEvent, which broadcasts them only to connections whose stored
 * user-agent is currently allowed. Properties are built in declaration order (handlers, route
 * table, access controller), and the server is started last in init, so routing is ready before
 * any client can connect. dispose stops the server and then the handlers.
 */
package com.lanvino.common.briaapi

import android.content.Context
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.accounts.AccountsHandler
import com.lanvino.common.briaapi.handlers.audiodevices.AudioDevicesHandler
import com.lanvino.common.briaapi.handlers.call.CallHandler
import com.lanvino.common.briaapi.handlers.callhistory.CallHistoryHandler
import com.lanvino.common.briaapi.handlers.contacts.ContactsHandler
import com.lanvino.common.briaapi.handlers.instantmessages.ImHandler
import com.lanvino.common.briaapi.handlers.phone.PhoneStatusHandler
import com.lanvino.common.briaapi.handlers.screenshare.ScreenShareHandler
import com.lanvino.common.briaapi.handlers.system.SystemHandler
import com.lanvino.common.briaapi.handlers.voicemail.VoiceMailHandler
import com.lanvino.common.briaapi.ipdiscoverability.FirebaseHandshake
import com.lanvino.common.briaapi.ipdiscoverability.IntentHandshake
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.CallLogDatabase
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.presence.PresenceStatuses
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.modules.android.BackgroundOrForegroundObservable
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.notification.NotificationBriaApi
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.DeviceFeatures
import com.lanvino.common.util.Utils
import com.lanvino.common.util.XmlUtils
import com.rendator.sdk.Log
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.SocketException
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class WebApiController(
    val context: Context,
    val accounts: IAccounts,
    val ownPresenceManager: OwnPresenceManager,
    val collaboration: CollaborationController,
    val notifications: NotificationBriaApi,
    callLogDatabase: CallLogDatabase,
    phoneController: PhoneController,
    deviceFeatures: DeviceFeatures,
    findContactByNumber: (String) -> FindContactResult?,
    permissionChecker: PermissionChecker,
    settings: Settings,
    presenceStatuses: PresenceStatuses,
    provisioning: Provisioning,
    systemServices: SystemServices,
    backgroundOrForegroundObservable: BackgroundOrForegroundObservable,
) : EventHandler {
    /**
     * Each handler gets this controller as its EventHandler, so it can push events to connected
     * clients.
     */
    private val handlers: MutableList<HandlerBase> = mutableListOf(
        ContactsHandler(
            this,
            findContactByNumber,
            permissionChecker,
            context,
            ownPresenceManager,
            presenceStatuses,
        ),
        ImHandler(this, context, accounts),
        SystemHandler(this, context, accounts, backgroundOrForegroundObservable, phoneController),
        PhoneStatusHandler(this, accounts),
        AccountsHandler(this, accounts, provisioning),
        CallHistoryHandler(
            this,
            callLogDatabase.apiDao(),
            callLogDatabase.callLogDao(),
            settings,
            context,
        ),
        VoiceMailHandler(this, accounts, phoneController),
        CallHandler(
            this,
            phoneController,
            accounts,
            settings,
            context,
        ),
        ScreenShareHandler(this, collaboration),
        AudioDevicesHandler(this, phoneController, deviceFeatures, systemServices, context),
    )
    /**
     * Route names are the lookup keys for onMessage. With toMap, a later handler's route that
     * reuses a name replaces the earlier one.
     */
    private val routes: Map<String, Route> =
        handlers
            .flatMap { it.routes }
            .map { it.name to it }
            .toMap()

    /**
     * Constructing it attaches it as the notifications listener.
     */
    private val controller: AccessController = AccessController(notifications, settings)

    val intentHandshake = IntentHandshake(this)
    val firebaseHandshake = FirebaseHandshake(this)

    /**
     * Returns the first IPv4 address on wlan0 that is neither loopback nor link-local. It returns
     * null when the interface is absent, none matches, or a SocketException occurs.
     */
    private fun getInet(): InetAddress? = try {
        val wlan0 = NetworkInterface.getByName("wlan0")
        wlan0?.inetAddresses?.toList()
            ?.firstOrNull { !it.isLinkLocalAddress && !it.isLoopbackAddress && it is Inet4Address }
    } catch (e: SocketException) {
        CrashInDebug.with("WebApiController", "Unable to get current IP", e)
        null
    }

    private val server: WebSocketServer
    private val TAG = "WebApiController"
    /**
     * Stops the server before disposing handlers, so incoming messages stop reaching routes before
     * their handlers are disposed.
     */
    fun dispose() {
        Log.d(TAG, "Disposing")
        server.stop()
        handlers.forEach { it.dispose() }
    }

    /**
     * The event is formatted once and sent to every qualifying connection. A connection with no
     * attached user-agent, or one no longer allowed, is skipped.
     */
    override fun onNewEvent(event: ApiEvent) {
        Log.d(TAG, "Sending event")
        val output = event.format()
        logXML(output, "Event: ")
        val connections = server.connections
        if (connections == null || connections.isEmpty()) {
            Log.d(TAG, "Failed. No connection present")
        } else {
            Log.d(TAG, "Success. Event sent.")
            val allowedConnections = connections.filter { conn ->
                conn.getAttachment<String?>()?.let { controller.isAllowed(it) } == true
            }
            server.broadcast(output, allowedConnections)
        }
    }

    val serverIp: String
        get() = buildString {
            append(getInet()?.hostAddress)
            append(':')
            append(server.port)
        }

    private fun logClientInfo(prefix: String, conn: WebSocket?) {
        Log.d(TAG, "$prefix: Client -> remote address: ${conn?.remoteSocketAddress?.address}")
    }

    private fun logXML(message: String, prefix: String = "") {
        Log.d(TAG, "$prefix \n$message\n")
    }

    /**
     * Runs after all property initializers above, so handlers, routes and controller exist when
     * the server starts.
     */
    init {
        val port = settings.getInt(ESetting.BriaApiListenPort)

        // Binds the wildcard address, so the server listens on all interfaces, not only wlan0.
        val address = InetSocketAddress(port)
        server = object : WebSocketServer(address) {
            // The user-agent is stored as the connection's attachment so onNewEvent can filter
            // broadcasts. In ask mode, isAllowed here raises the permission notification for an
            // unknown agent. The connection stays open either way.
            override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
                conn.send("Connected to server. Initial message")
                logClientInfo("OnOpen", conn)
                val userAgent =
                    handshake.getFieldValue("User-Agent")
                conn.setAttachment(userAgent)

                if (controller.isAllowed(userAgent)) {
                    Log.d(TAG, "Application connection is already allowed")
                    return
                }
                Log.d(TAG, "Requesting connection permission from user")
                return
            }

            override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) {
                Log.d(TAG, "OnClose: Client -> " + conn.remoteSocketAddress.hostName)
            }

            // Lines before the first line containing "<?xml" form the header; the body starts
            // after that line, so the XML declaration itself is dropped. For example, four lines
            // whose third is the declaration give a two-line header and a one-line body. Without a
            // declaration, the whole message is header and body stays null.
            override fun onMessage(conn: WebSocket, message: String) {
                logClientInfo("OnMessage", conn)
                logXML(message, "Message:")
                val lines: List<String> = message.lines()

                val xmlStartIndex = lines.indexOfFirst { s -> s.contains("<?xml") }

                val header: Header
                var body: String? = null
                if (xmlStartIndex == -1) {
                    header = Header.Parser.parse(lines.joinToString("\n"))
                } else {
                    header = Header.Parser.parse(
                        lines.subList(0, xmlStartIndex)
                            .joinToString("\n")
                    )
                    body = lines.subList(xmlStartIndex + 1, lines.size).joinToString("\n")
                }
                // A request without a user-agent cannot be checked for access, so it is rejected
                // with 400.
                if (header.userAgent == null) {
                    Log.d(TAG, "Bad request no user agent")
                    conn.send(Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400)).format())
                    return
                }
                // An unknown agent in ask mode gets this rejection, and isAllowed shows the
                // permission notification.
                if (!controller.isAllowed(header.userAgent!!)) {
                    Log.d(TAG, "Connection with user agent cis not allowed...requesting permission")
                    conn.send(Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_401)).format())
                    return
                }
                // The attachment is refreshed from the request header, so later event broadcasts
                // use the agent this client last identified with.
                conn.setAttachment(header.userAgent)

                var proposedRoute = header.route
                // A "/status" request is dispatched by the text of the first "type" element in its
                // body; for example, type "call" selects route "/status/call". A missing body or
                // type element gives 400.
                if (proposedRoute == "/status") {
                    if (body == null) {
                        conn.send(Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400)).format())
                        return
                    }


                    val doc = XmlUtils.createXmlDocument(body)
                    val type = doc.getElementsByTagName("type").asIterable().firstOrNull()
                    if (type == null) {
                        conn.send(Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400)).format())
                        return
                    }

                    proposedRoute = proposedRoute + "/" + type.textContent
                }

                // A route name absent from the table gives 400.
                val foundRoute = routes[proposedRoute]
                if (foundRoute == null) {
                    Log.d(TAG, "Failed to find route object for route: $proposedRoute")
                    conn.send(Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400)).format())
                    return
                }
                Log.d(TAG, "Found route object for route: $proposedRoute")


                val request = Request(header, if (null != body) Request.Body(body) else null)
                val response =
                    foundRoute.handle(request)
                // The response always carries this app's name as user-agent and echoes the
                // request's transaction id, so the client can pair the response with its request.
                response.header.userAgent =
                    Utils.Build.getApplicationName(context)
                response.header.transactionId = request.header.transactionId
                val output =
                    response.format()
                logXML(output, "Response:")
                conn.send(output)
            }

            override fun onStart() {
                Log.d(TAG, "OnStart: Starting bria server")
            }

            // conn is null for errors not tied to a single connection.
            override fun onError(conn: WebSocket?, ex: Exception) {
                CrashInDebug.with(TAG, "Server error", ex)
            }

            override fun onClosing(
                conn: WebSocket?,
                code: Int,
                reason: String?,
                remote: Boolean
            ) {
                super.onClosing(conn, code, reason, remote)
                Log.d(TAG, "On Closing code: $code reason: $reason remote: $remote")
            }
        }
        Log.d(TAG, "Init")
        // Must be set before start; it lets the port be bound again while a previous socket on it
        // is still closing.
        server.isReuseAddr = true
        server.start()
    }
}
