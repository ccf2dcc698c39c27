/*
 * Wraps the XSI server's REST calls for a user's service settings, call logs, directories and
 * click-to-dial in one singleton whose only mutable state is lastAuthUrl. Each public load method
 * builds a URL under the XSI actions path for the user (services, directories or calls), fetches
 * it with GET and hands the XML to XsiParser. Each set method serializes an object with
 * XsiSerializer and PUTs it, while location create and delete and call log deletes use POST or
 * DELETE. All four transport helpers turn off automatic redirects and pass the connection to
 * handleHttpResponse, which follows same-host redirects, retries a failed GET once with non-basic
 * authentication, returns 200/201 bodies and turns error bodies into exceptions. Failures reach
 * callers as plain Exception objects that carry only the original message.
 */
package com.lanvino.common.util.broadworks

import android.text.TextUtils
import android.webkit.URLUtil

import com.lanvino.common.mdm.Factories
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.Log
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhere
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhereLocation
import com.lanvino.common.util.broadworks.`object`.CallForwardingAlways
import com.lanvino.common.util.broadworks.`object`.CallForwardingBusy
import com.lanvino.common.util.broadworks.`object`.CallForwardingNoAnswer
import com.lanvino.common.util.broadworks.`object`.CallLogs
import com.lanvino.common.util.broadworks.`object`.DoNotDisturb
import com.lanvino.common.util.broadworks.`object`.EnhancedCallLogs
import com.lanvino.common.util.broadworks.`object`.Enterprise
import com.lanvino.common.util.broadworks.`object`.Personal
import com.lanvino.common.util.broadworks.`object`.RemoteOffice
import com.lanvino.common.util.broadworks.`object`.Service
import com.lanvino.common.util.broadworks.`object`.SimultaneousRingPersonal
import com.lanvino.common.util.broadworks.xml.XsiParser
import com.lanvino.common.util.broadworks.xml.XsiSerializer
import com.lanvino.common.util.http.HttpBasicUtility
import com.lanvino.common.util.http.v2.CpcHttpConnection

import java.net.URL
import java.net.URLEncoder

/**
 * Singleton which manages all requests to the BroadWorks XSI server.
 */
object BroadWorksConnectionManager {
    private const val TAG = "BroadWorksConnectionManager"
    /**
     * Holds the URL of the most recent GET that answered 401 and was retried. handleHttpResponse
     * clears it on any non-401 response and uses it to stop a second 401 on the same URL from
     * retrying again. Every request made through the singleton shares it.
     */
    private var lastAuthUrl = ""

    // ---------------------------------------------------------------------------
    //                              Services
    // ---------------------------------------------------------------------------

    fun loadAvailableServices(authorizationName: String, password: String, xsiServer: String): List<Service> {
        // An empty action gives a URL ending in "/services/", the listing of the user's services
        // that parseAvailableServices reads.
        val fromServer = getFromServer("", authorizationName, password, xsiServer)
        try {
            return XsiParser.parseAvailableServices(fromServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun loadBroadWorksAnywhere(authorizationName: String, password: String, xsiServer: String): BroadWorksAnywhere {
        val fromServer = getFromServer("BroadWorksAnywhere", authorizationName, password, xsiServer)
        return try {
            XsiParser.parseBroadWorksAnywhere(fromServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun setBroadWorksAnywhere(obj: BroadWorksAnywhere?, authorizationName: String, password: String, xsiServer: String) {
        // Serialization runs before any connection is opened, so a serializer failure sends
        // nothing to the server. The XML is then PUT to the same services path that the matching
        // load method reads.
        val xsiRequest = try {
            XsiSerializer.serialize(obj)
        } catch (e: Exception) {
            throw Exception(e.message)
        }
        setToServer("BroadWorksAnywhere", xsiRequest, authorizationName, password, xsiServer)
    }

    fun loadBroadWorksAnywhereLocation(authorizationName: String, password: String,
                                       xsiServer: String, number: String): BroadWorksAnywhereLocation {
        // The number is added to the path as given, with no encoding (unlike
        // callEnterpriseNumber). For example, "1234" gives
        // ".../services/BroadWorksAnywhere/Location/1234".
        val fromServer = getFromServer("BroadWorksAnywhere/Location/$number", authorizationName, password, xsiServer)
        return try {
            XsiParser.parseBroadWorksAnywhereLocation(fromServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun setBroadWorksAnywhereLocation(obj: BroadWorksAnywhereLocation?, authorizationName: String,
                                      password: String, xsiServer: String, number: String) {
        val xsiRequest = try {
            XsiSerializer.serialize(obj)
        } catch (e: Exception) {
            throw Exception(e.message)
        }
        setToServer("BroadWorksAnywhere/Location/$number", xsiRequest, authorizationName, password, xsiServer)
    }

    fun deleteBroadWorksAnywhereLocation(authorizationName: String,
                                         password: String?, xsiServer: String, number: String) {
        // Builds the URL directly because locations are removed with DELETE, which neither
        // getFromServer nor setToServer issues. The response body is discarded.
        val xsiURL = createXsiUrl("BroadWorksAnywhere/Location/$number", authorizationName, xsiServer)
        xsiDELETEConnection(xsiURL, authorizationName, password)
    }

    fun createBroadWorksAnywhereLocation(obj: BroadWorksAnywhereLocation?, authorizationName: String,
                                         password: String?, xsiServer: String) {
        val xsiRequest = try {
            XsiSerializer.serialize(obj)
        } catch (e: Exception) {
            throw Exception(e.message)
        }
        // Posts to the collection path, which has no number segment, unlike the load, set and
        // delete calls for a single location.
        val xsiURL = createXsiUrl("BroadWorksAnywhere/Location", authorizationName, xsiServer)
        xsiPOSTConnection(xsiURL, xsiRequest, authorizationName, password)
    }

    fun loadCallForwardingAlways(authorizationName: String, password: String, xsiServer: String): CallForwardingAlways {
        val fromServer = getFromServer("CallForwardingAlways", authorizationName, password, xsiServer)
        return try {
            XsiParser.parseCallForwardingAlways(fromServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun setCallForwardingAlways(obj: CallForwardingAlways?, authorizationName: String, password: String, xsiServer: String) {
        val xsiRequest = try {
            XsiSerializer.serialize(obj)
        } catch (e: Exception) {
            throw Exception(e.message)
        }
        setToServer("CallForwardingAlways", xsiRequest, authorizationName, password, xsiServer)
    }

    fun loadCallForwardingBusy(authorizationName: String, password: String, xsiServer: String): CallForwardingBusy {
        val fromServer = getFromServer("CallForwardingBusy", authorizationName, password, xsiServer)
        return try {
            XsiParser.parseCallForwardingBusy(fromServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun setCallForwardingBusy(obj: CallForwardingBusy?, authorizationName: String, password: String, xsiServer: String) {
        val xsiRequest = try {
            XsiSerializer.serialize(obj)
        } catch (e: Exception) {
            throw Exception(e.message)
        }
        setToServer("CallForwardingBusy", xsiRequest, authorizationName, password, xsiServer)
    }

    fun loadCallForwardingNoAnswer(authorizationName: String, password: String, xsiServer: String): CallForwardingNoAnswer {
        val fromServer = getFromServer("CallForwardingNoAnswer", authorizationName, password, xsiServer)
        return try {
            XsiParser.parseCallForwardingNoAnswer(fromServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun setCallForwardingNoAnswer(obj: CallForwardingNoAnswer?, authorizationName: String, password: String, xsiServer: String) {
        val xsiRequest = try {
            XsiSerializer.serialize(obj)
        } catch (e: Exception) {
            throw Exception(e.message)
        }
        setToServer("CallForwardingNoAnswer", xsiRequest, authorizationName, password, xsiServer)
    }

    fun loadDoNotDisturb(authorizationName: String, password: String, xsiServer: String): DoNotDisturb {
        val fromServer = getFromServer("DoNotDisturb", authorizationName, password, xsiServer)
        return try {
            XsiParser.parseDoNotDisturb(fromServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun setDoNotDisturb(obj: DoNotDisturb?, authorizationName: String, password: String, xsiServer: String) {
        val xsiRequest = try {
            XsiSerializer.serialize(obj)
        } catch (e: Exception) {
            throw Exception(e.message)
        }
        setToServer("DoNotDisturb", xsiRequest, authorizationName, password, xsiServer)
    }

    fun loadRemoteOffice(authorizationName: String, password: String, xsiServer: String): RemoteOffice {
        val fromServer = getFromServer("RemoteOffice", authorizationName, password, xsiServer)
        return try {
            XsiParser.parseRemoteOffice(fromServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun setRemoteOffice(obj: RemoteOffice?, authorizationName: String, password: String, xsiServer: String) {
        val xsiRequest = try {
            XsiSerializer.serialize(obj)
        } catch (e: Exception) {
            throw Exception(e.message)
        }
        setToServer("RemoteOffice", xsiRequest, authorizationName, password, xsiServer)
    }

    fun loadSimultaneousRingPersonal(authorizationName: String, password: String, xsiServer: String): SimultaneousRingPersonal {
        val fromServer = getFromServer("SimultaneousRingPersonal", authorizationName, password, xsiServer)
        return try {
            XsiParser.parseSimultaneousRingPersonal(fromServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun setSimultaneousRingPersonal(obj: SimultaneousRingPersonal?, authorizationName: String, password: String, xsiServer: String) {
        val xsiRequest = try {
            XsiSerializer.serialize(obj)
        } catch (e: Exception) {
            throw Exception(e.message)
        }
        setToServer("SimultaneousRingPersonal", xsiRequest, authorizationName, password, xsiServer)
    }

    fun loadBasicCallLogs(authorizationName: String, password: String, xsiServer: String): CallLogs {
        // Call logs live under /directories/ rather than /services/, so this method and the other
        // log methods use the directory helpers.
        val fromDirectoryServer = getFromDirectoryServer("CallLogs", authorizationName, password, xsiServer)
        try {
            return XsiParser.parseBasicCallLogs(fromDirectoryServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun loadEnhancedCallLogs(authorizationName: String, password: String, xsiServer: String): EnhancedCallLogs {
        // Passing -1 for both paging values makes the private overload leave out the query string
        // and fetch all logs in one request.
        return loadEnhancedCallLogs(-1, -1, authorizationName, password, xsiServer)
    }

    // Negative start index or record count loads the logs without paging
    private fun loadEnhancedCallLogs(startIndex: Int, numberOfRecords: Int, authorizationName: String,
                                     password: String, xsiServer: String): EnhancedCallLogs {
        // Both values must be at least 0 for paging to apply. For example, startIndex 0 and
        // numberOfRecords 50 request "EnhancedCallLogs?start=0&results=50", while -1 for either
        // value sends plain "EnhancedCallLogs".
        val querryParam = if (startIndex > -1 && numberOfRecords > -1) "?start=$startIndex&results=$numberOfRecords" else ""
        val fromDirectoryServer = getFromDirectoryServer("EnhancedCallLogs$querryParam", authorizationName, password, xsiServer)
        try {
            return XsiParser.parseEnhancedCallLogs(fromDirectoryServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun deleteBasicCallLog(callStatus: Int, id: String, authorizationName: String, password: String, xsiServer: String) {
        // Status and id are resolved by deleteCallLog. Status -1 removes every entry in the
        // CallLogs directory.
        deleteCallLog("CallLogs", callStatus, id, authorizationName, password, xsiServer)
    }

    fun deleteEnhancedCallLog(callStatus: Int, id: String, authorizationName: String, password: String, xsiServer: String) {
        deleteCallLog("EnhancedCallLogs", callStatus, id, authorizationName, password, xsiServer)
    }

    /**
     * Builds the DELETE path from directory, status and id. Status -1 maps to an empty name, so
     * the whole directory is targeted and id is ignored. Status 0 with id "abc" gives
     * "CallLogs/received/abc", and an empty id stops at "CallLogs/received". An unknown status
     * throws in callStatusToString before any request is made.
     */
    private fun deleteCallLog(directory: String, callStatus: Int, id: String, authorizationName: String, password: String, xsiServer: String) {
        var url = directory
        val callStatusStr = callStatusToString(callStatus)
        if (!TextUtils.isEmpty(callStatusStr)) {
            url += "/$callStatusStr"
            if (!TextUtils.isEmpty(id)) {
                url += "/$id"
            }
        }
        deleteFromDirectoryServer(url, authorizationName, password, xsiServer)
    }

    // Maps a call status to the name of its XSI call log directory
    private fun callStatusToString(callStatus: Int): String {
        val callStatusStr: String
        when (callStatus) {
            -1 -> callStatusStr = ""
            0 -> callStatusStr = "received"
            1 -> callStatusStr = "placed"
            // Statuses 2 and 5 share the missed directory. Any status not listed here throws,
            // which stops deleteCallLog without contacting the server.
            2, 5 -> callStatusStr = "missed"
            else -> throw Exception("Unknown call status! Status: $callStatus")
        }
        return callStatusStr
    }

    fun loadPersonal(authorizationName: String, password: String?, xsiServer: String): Personal {
        // Request is sent with empty name and number query parameters
        val xsiURL = createDirectoriesXsiUrl("Personal", authorizationName, xsiServer) + "?name=&number="
        // Calls the GET helper directly because the URL already carries its own query string. Here
        // password may be null, unlike most of the loaders.
        val result = xsiGETConnection(xsiURL, authorizationName, password)
        try {
            return XsiParser.parsePersonal(result)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun loadEnterprise(authorizationName: String, password: String, xsiServer: String, start: Int, results: Int): Enterprise {
        // start and results are always added to the query. For example, start 1 and results 50
        // give ".../directories/Enterprise?start=1&results=50".
        val fromDirectoryServer = getFromDirectoryServer("Enterprise", authorizationName, password, xsiServer, start, results)
        try {
            return XsiParser.parseEnterprise(fromDirectoryServer)
        } catch (e: Exception) {
            throw Exception(e.message)
        }

    }

    fun callEnterpriseNumber(phoneNumber: String, authorizationName: String, password: String?, xsiServer: String) {
        // The number is form-encoded into the address query parameter, so "+15551234" becomes
        // "%2B15551234" and a space becomes "+".
        val xsiUrl = createCallXsiUrl(phoneNumber, authorizationName, xsiServer)
        // The body is a fixed CallStartInfo document that does not depend on the number; the
        // number travels only in the URL.
        val xsiRequest = createXsiCallNumber()
        xsiPOSTConnection(xsiUrl, xsiRequest, authorizationName, password)
    }

    private fun createXsiCallNumber(): String {
        val s = StringBuilder().append("<?xml version='1.0' encoding='UTF-8'?>")
        s.append("<CallStartInfo xmlns='http://schema.broadsoft.com/xsi'>")
        s.append("<externalTrackingId>70:1</externalTrackingId>")
        s.append("</CallStartInfo>")

        return s.toString()
    }

    private fun getXsiServerName(xsiServer: String): String {
        return if (!URLUtil.isNetworkUrl(xsiServer)) "https://$xsiServer" else xsiServer
    }

    private fun createCallXsiUrl(number: String, authorizationName: String, xsiServer: String): String {
        return getXsiServerName(xsiServer) + "/com.broadsoft.xsi-actions/v2.0/user/" + authorizationName + "/calls/new?address=" + URLEncoder.encode(number, "UTF-8")
    }

    private fun createXsiUrl(action: String, authorizationName: String, xsiServer: String): String {
        // The action may hold extra path segments, as in "BroadWorksAnywhere/Location/1234". The
        // result is <server>/.../user/<authorizationName>/services/<action>, with the user name
        // inserted without encoding.
        return getXsiServerName(xsiServer) + "/com.broadsoft.xsi-actions/v2.0/user/" + authorizationName + "/services/" + action
    }

    private fun createDirectoriesXsiUrl(action: String, authorizationName: String, xsiServer: String): String {
        return getXsiServerName(xsiServer) + "/com.broadsoft.xsi-actions/v2.0/user/" + authorizationName + "/directories/" + action
    }

    private fun createDirectoriesXsiUrl(action: String, authorizationName: String, xsiServer: String, start: Int, results: Int): String {
        // start and results are appended as a new query, so action must not already contain a '?'.
        return getXsiServerName(xsiServer) + "/com.broadsoft.xsi-actions/v2.0/user/" + authorizationName + "/directories/" + action + "?start=" + start + "&results=" + results
    }

    private fun getFromServer(action: String, authorizationName: String, password: String, xsiServer: String): String {
        val xsiURL = createXsiUrl(action, authorizationName, xsiServer)
        return xsiGETConnection(xsiURL, authorizationName, password)
    }

    private fun getFromDirectoryServer(action: String, authorizationName: String, password: String, xsiServer: String): String {
        val xsiURL = createDirectoriesXsiUrl(action, authorizationName, xsiServer)
        return xsiGETConnection(xsiURL, authorizationName, password)
    }

    private fun getFromDirectoryServer(action: String, authorizationName: String, password: String, xsiServer: String, start: Int, results: Int): String {
        val xsiURL = createDirectoriesXsiUrl(action, authorizationName, xsiServer, start, results)
        return xsiGETConnection(xsiURL, authorizationName, password)
    }

    private fun deleteFromDirectoryServer(action: String, authorizationName: String, password: String, xsiServer: String) {
        val xsiURL = createDirectoriesXsiUrl(action, authorizationName, xsiServer)
        xsiDELETEConnection(xsiURL, authorizationName, password)
    }

    /**
     * Service settings are written with PUT to the same URL that the load methods read with GET.
     */
    private fun setToServer(action: String, xsiRequest: String, authorizationName: String, password: String, xsiServer: String) {
        val xsiURL = createXsiUrl(action, authorizationName, xsiServer)
        xsiPUTConnection(xsiURL, xsiRequest, authorizationName, password)
    }

    /**
     * Opens a GET with automatic redirects off, so that handleHttpResponse sees 3xx codes and
     * decides for itself whether to follow them. basicAuth selects the kind of Authorization
     * header that getBWHTTPAuthHeader builds; the 401 retry in handleHttpResponse calls back in
     * with false. Any failure is rethrown as a plain Exception with only the message, and the
     * connection is disconnected in finally whenever one was created.
     */
    @Throws(Exception::class)
    private fun xsiGETConnection(xsiURL: String, authorizationName: String, password: String?, basicAuth: Boolean = true): String {
        var connection: CpcHttpConnection? = null

        val xsiResult: String
        try {
            val url = URL(xsiURL)
            connection = Factories.getHttpClientFactory().newHttpConnection(url)
            // Only the GET helper turns on the custom certificate validation; the PUT, POST and
            // DELETE helpers do not set it.
            connection!!.setCustomCpcCertValidation(true)

            connection.setInstanceFollowRedirects(false)

            Log.d(TAG, ">>>>>>>>>>>> Sent to Broadsoft server:")
            Log.d(TAG, "xsiURL = $xsiURL")

            // The connection returned by the auth helper replaces the original one. This is the
            // one that handleHttpResponse reads and the finally block disconnects.
            connection = HttpBasicUtility.handleHttpAuthenticationBW(connection, HttpBasicUtility.getBWHTTPAuthHeader(basicAuth,
                    authorizationName, password), authorizationName, password, "GET", "BriaVoip")
            xsiResult = handleHttpResponse(connection)
        } catch (e: Exception) {
            throw Exception(e.message)
        } finally {
            if (connection != null) {
                connection.disconnect()
            }
        }

        return xsiResult
    }

    /**
     * Sends xsiRequest as the PUT body through handleHttpAuthentication. The same body is passed
     * on to handleHttpResponse so that a redirect can send it again to the new location.
     */
    @Throws(Exception::class)
    private fun xsiPUTConnection(xsiURL: String, xsiRequest: String, authorizationName: String,
                                 password: String): String {
        var connection: CpcHttpConnection? = null
        var xsiResult: String

        try {
            val url = URL(xsiURL)
            connection = Factories.getHttpClientFactory().newHttpConnection(url)
            connection!!.setInstanceFollowRedirects(false)

            Log.d(TAG, ">>>>>>>>>>>> Sent to Broadsoft server:")
            Log.d(TAG, "xsiURL = $xsiURL")
            Log.d(TAG, "Content = $xsiRequest")
            connection = HttpBasicUtility.handleHttpAuthentication(connection, authorizationName, password, "PUT",
                    0, null, true, true, xsiRequest)
            xsiResult = handleHttpResponse(connection, xsiRequest)
        } catch (e: Exception) {
            throw Exception(e.message)
        } finally {
            if (connection != null) {
                connection.disconnect()
            }
        }

        return xsiResult
    }

    /**
     * Works like the PUT helper, but the response is read only for status handling, following
     * redirects and raising error exceptions. Nothing is returned, so callers learn of a failure
     * only through a thrown Exception.
     */
    @Throws(Exception::class)
    private fun xsiPOSTConnection(xsiURL: String, xsiRequest: String, authorizationName: String, password: String?) {
        var connection: CpcHttpConnection? = null
        try {
            val url = URL(xsiURL)
            connection = Factories.getHttpClientFactory().newHttpConnection(url)
            connection!!.setInstanceFollowRedirects(false)

            Log.d(TAG, ">>>>>>>>>>>> Sent to Broadsoft server:")
            Log.d(TAG, "xsiURL = $xsiURL")
            Log.d(TAG, "Content = $xsiRequest")
            connection = HttpBasicUtility.handleHttpAuthentication(connection, authorizationName, password, "POST",
                    0, null, true, true, xsiRequest)
            handleHttpResponse(connection, xsiRequest)
        } catch (e: Exception) {
            throw Exception(e.message)
        } finally {
            if (connection != null) {
                connection.disconnect()
            }
        }

    }

    /**
     * Sends no body (null content and the body flag false) and returns what handleHttpResponse
     * returns; the delete callers here ignore that value.
     */
    @Throws(Exception::class)
    private fun xsiDELETEConnection(xsiURL: String, authorizationName: String, password: String?): String {
        var connection: CpcHttpConnection? = null
        var xsiResult: String
        try {
            val url = URL(xsiURL)
            connection = Factories.getHttpClientFactory().newHttpConnection(url)
            connection!!.setInstanceFollowRedirects(false)

            Log.d(TAG, "Sent to Broadsoft server: ")
            Log.d(TAG, "xsiURL = $xsiURL")
            connection = HttpBasicUtility.handleHttpAuthentication(connection, authorizationName, password,
                    "DELETE", 0, null, true, false, null)
            xsiResult = handleHttpResponse(connection)
        } catch (e: Exception) {
            throw Exception(e.message)
        } finally {
            if (connection != null) {
                connection.disconnect()
            }
        }

        return xsiResult
    }


    /**
     * Handles the status of every request for all four helpers. A 3xx follows a same-host redirect
     * by calling the matching helper again, 200/201 returns the body, and a 401 on GET retries
     * once. Any other status becomes an exception built from the XSI error body, or an empty
     * string when there is no error body. xsiRequest is used only to resend a body on redirect and
     * for logging.
     */
    private fun handleHttpResponse(connection: CpcHttpConnection, xsiRequest: String = ""): String {
        val responseCode = connection.getResponseCode()
        Log.d(TAG, "Http response code: $responseCode; message: ${connection.getResponseMessage()}")
        Log.d(TAG, "Http xsiRequest content: " + xsiRequest)
        val broadWorksModule = BriaGraph.getBroadWorksModule()
        // Redirects and 401 retries authenticate with the user name and password stored in the
        // module from getBroadWorksModule, not with the caller's arguments. Both lookups use !!,
        // so this method fails even on a 200 response when that module is absent.
        val bwUserName = broadWorksModule!!.getBWUserName()
        val bwPassword = BriaGraph.getBroadWorksModule()!!.getBWPassword()
        try {
            // Any response other than 401 resets the retry marker, so a later 401 on the same URL
            // gets a fresh retry.
            if (responseCode != 401) {
                lastAuthUrl = ""
            }

            if (responseCode == 303 || responseCode == 301 || responseCode == 302) {
                var urlRedirect = connection.getHeaderField("Location")
                if (urlRedirect.startsWith("/")) {
                    urlRedirect = connection.getURL().protocol + "://" + connection.url.host + urlRedirect
                }
                val redirectTarget = URL(urlRedirect)
                // Redirects are followed only to the same host (compared without regard to case)
                // and never from https down to http. Any other target throws before a new
                // connection is opened.
                if (!redirectTarget.host.equals(connection.url.host, ignoreCase = true) ||
                        (redirectTarget.protocol.equals("http", ignoreCase = true) && connection.url.protocol.equals("https", ignoreCase = true))) {
                    throw Exception("Redirect to a different server is not followed: $urlRedirect")
                }

                Log.d(TAG, "redirected url=$urlRedirect")
                // Calls the helper for the original method again, so a chain of redirects recurses
                // once per hop. The POST branch does not return, so control goes on to the
                // error-stream check and the final empty return.
                if (connection.getRequestMethod().equals("POST", ignoreCase = true)) {
                    xsiPOSTConnection(urlRedirect, xsiRequest, bwUserName, bwPassword)
                } else if (connection.getRequestMethod().equals("GET", ignoreCase = true)) {
                    return xsiGETConnection(urlRedirect, bwUserName, bwPassword)
                } else if (connection.getRequestMethod().equals("DELETE", ignoreCase = true)) {
                    return xsiDELETEConnection(urlRedirect, bwUserName, bwPassword)
                } else if (connection.getRequestMethod().equals("PUT", ignoreCase = true)) {
                    return xsiPUTConnection(urlRedirect, xsiRequest, bwUserName, bwPassword)
                }
            } else if (responseCode == 200 || responseCode == 201) {
                // Both 200 and 201 count as success. The body is read whole and returned
                // unchanged, and a failure while logging it does not change the result.
                val iss = connection.getInputStream()
                var xsiResponse: String? = null
                xsiResponse = HttpBasicUtility.readFromInputStream(iss)
                try {
                    Log.d(TAG, "Http response body: [" + xsiResponse + "]")
                } catch (e: Exception) {
                    Log.e(TAG, e.message)
                }

                return xsiResponse!!
            } else if (responseCode == 401) {
                // Only GET is retried on 401; other methods throw the status code and message at
                // once.
                if (!connection.getRequestMethod().equals("GET", ignoreCase = true)) {
                    throw Exception("$responseCode ${connection.getResponseMessage()}")
                }
                // Example: the first 401 for URL U stores U and retries U without basic auth. If
                // that retry also answers 401, U matches the marker, the marker is cleared and ""
                // is returned to the parser instead of another retry.
                if (lastAuthUrl.equals(connection.url.toString(), ignoreCase = true)) {
                    lastAuthUrl = ""
                    return ""
                }

                lastAuthUrl = connection.url.toString()
                return xsiGETConnection(connection.url.toString(), bwUserName, bwPassword, false)
            }

            // Remaining statuses end here, such as 4xx, 5xx and unhandled 3xx codes like 304. An
            // XSI error body becomes an exception carrying its summary; without an error stream
            // the method falls through to an empty return.
            val ess = connection.getErrorStream()
            if (ess != null) {
                val error = XsiParser.parseErrorInfo(HttpBasicUtility.readFromInputStream(ess))
                Log.e(TAG, "Http response error: [$error]")
                throw Exception(error.getSummary())
            }
        } catch (e: Exception) {
            // Rethrows the same exception object after logging it; the transport helpers then
            // rewrap it as a plain Exception with its message.
            Log.e(TAG, e.message)
            throw e
        }

        // Reached after a POST redirect, or for an unhandled status with no error stream. GET
        // callers then pass an empty string to the parser.
        return ""
    }
}
