/*
 * Models a SIP response as a numeric code with a text, grouped into a class by its hundreds digit.
 * The companion holds named constants for known codes. lookup finds one of them through a map that
 * is built lazily by reflection over those public constants. For any code not in the map, lookup
 * returns a new instance with an empty description. Equality and hashing use only the code, so a
 * newly made instance equals the constant with the same number.
 */
package com.lanvino.common.sip

import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import kotlin.reflect.KVisibility
import kotlin.reflect.full.declaredMemberProperties

class SipResponseCode (val code: Int, val description: String){

    /**
     * Derived by integer division: 486 / 100 = 4, which gives RequestFailure. When the hundreds
     * digit matches no Class, as with 701 (giving 7) or 99 (giving 0), a warning is logged and
     * GlobalFailures is returned.
     */
    val responseClass: Class
        get() {
            val i = code / 100
            return Class.values().firstOrNull { it.code == i } ?: run {
                Log.w("EStandardSipStatus", "No class found for response: $code")
                Class.GlobalFailures
            }
        }

    /**
     * Compares only code and ignores the description, so SipResponseCode(486, "") equals
     * SC_BUSY_HERE.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SipResponseCode

        if (code != other.code) return false

        return true
    }

    /**
     * Hashing by code alone keeps this consistent with equals, so equal codes give equal hashes in
     * sets and maps.
     */
    override fun hashCode(): Int {
        return code
    }

    /**
     * Each constant's code is the hundreds digit shared by its responses, and responseClass
     * matches on that digit.
     */
    enum class Class(val code: Int) {
        Provisional(1),
        Successful(2),
        Redirection(3),
        RequestFailure(4),
        ServerFailure(5),
        GlobalFailures(6)
    }

    companion object {
        @JvmField val SC_TRYING = SipResponseCode(100, "Trying")
        @JvmField val SC_RINGING = SipResponseCode(180, "Ringing")
        val SC_CALL_BEING_FORWARDED = SipResponseCode(181, "Call Is Being Forwarded")
        val SC_QUEUED = SipResponseCode(182, "Queued")
        @JvmField val SC_PROGRESS = SipResponseCode(183, "Session Progres")
        @JvmField val SC_OK = SipResponseCode(200, "OK")
        @JvmField val SC_ACCEPTED = SipResponseCode(202, "Accepted")
        @JvmField val SC_MULTIPLE_CHOICES = SipResponseCode(300, "Multiple Choices")
        val SC_MOVED_PERMANENTLY = SipResponseCode(301, "Moved Permanently")
        @JvmField val SC_MOVED_TEMPORARILY = SipResponseCode(302, "Moved Temporarily")
        val SC_USE_PROXY = SipResponseCode(305, "Use Proxy")
        val SC_ALTERNATIVE_SERVICE = SipResponseCode(380, "Alternative Service")
        @JvmField val SC_BAD_REQUEST = SipResponseCode(400, "Bad Request")
        val SC_UNAUTHORIZED = SipResponseCode(401, "Unauthorized")
        val SC_PAYMENT_REQUIRED = SipResponseCode(402, "Payment Required")
        val SC_FORBIDDEN = SipResponseCode(403, "Forbidden")
        @JvmField val SC_NOT_FOUND = SipResponseCode(404, "Not Found")
        val SC_METHOD_NOT_ALLOWED = SipResponseCode(405, "Method Not Allowed")
        val SC_NOT_ACCEPTABLE = SipResponseCode(406, "Not Acceptable")
        val SC_PROXY_AUTHENTICATION_REQUIRED = SipResponseCode(407, "Proxy Authentication Required")
        @JvmField val SC_REQUEST_TIMEOUT = SipResponseCode(408, "Request Timeout")
        @JvmField val SC_GONE = SipResponseCode(410, "Gone")
        val SC_REQUEST_ENTITY_TOO_LARGE = SipResponseCode(413, "Request Entity Too Large")
        val SC_REQUEST_URI_TOO_LONG = SipResponseCode(414, "Request URI Too Long")
        @JvmField val SC_UNSUPPORTED_MEDIA_TYPE = SipResponseCode(415, "Unsupported Media Type")
        val SC_UNSUPPORTED_URI_SCHEME = SipResponseCode(416, "Unsupported URI Scheme")
        val SC_BAD_EXTENSION = SipResponseCode(420, "Bad Extension")
        val SC_EXTENSION_REQUIRED = SipResponseCode(421, "Extension Required")
        val SC_SESSION_TIMER_TOO_SMALL = SipResponseCode(422, "Session Timer Too Small")
        val SC_INTERVAL_TOO_BRIEF = SipResponseCode(423, "Interval Too Brief")
        val SC_TEMPORARILY_UNAVAILABLE = SipResponseCode(480, "Temporarily Unavailable")
        val SC_CALL_TSX_DOES_NOT_EXIST = SipResponseCode(481, "Call/Transaction Does Not Exist")
        val SC_LOOP_DETECTED = SipResponseCode(482, "Loop Detected")
        val SC_TOO_MANY_HOPS = SipResponseCode(483, "Too Many Hops")
        val SC_UNRESOLVABLE_DESTINATION = SipResponseCode(476, "Unresolvable destination")
        val SC_ADDRESS_INCOMPLETE = SipResponseCode(484, "Address Incomplete")
        val AC_AMBIGUOUS = SipResponseCode(485, "Ambiguous")
        @JvmField val SC_BUSY_HERE = SipResponseCode(486, "Busy Here")
        @JvmField val SC_REQUEST_TERMINATED = SipResponseCode(487, "Request Terminated")
        @JvmField val SC_NOT_ACCEPTABLE_HERE = SipResponseCode(488, "Not Acceptable Here")
        val SC_BAD_EVENT = SipResponseCode(489, "Bad Event")
        val SC_REQUEST_UPDATED = SipResponseCode(490, "Request Updated")
        val SC_REQUEST_PENDING = SipResponseCode(491, "Request Pending")
        val SC_UNDECIPHERABLE = SipResponseCode(493, "Undecipherable")
        val SC_INTERNAL_SERVER_ERROR = SipResponseCode(500, "Server Internal Error")
        val SC_NOT_IMPLEMENTED = SipResponseCode(501, "Not Implemented")
        val SC_BAD_GATEWAY = SipResponseCode(502, "Bad Gateway")
        val SC_SERVICE_UNAVAILABLE = SipResponseCode(503, "Service Unavailable")
        val SC_SERVER_TIMEOUT = SipResponseCode(504, "Server Timeout")
        val SC_VERSION_NOT_SUPPORTED = SipResponseCode(505, "Version Not Supported")
        val SC_MESSAGE_TOO_LARGE = SipResponseCode(513, "Message Too Large")
        val SC_PRECONDITION_FAILURE = SipResponseCode(580, "Precondition Failure")
        @JvmField val SC_BUSY_EVERYWHERE = SipResponseCode(600, "Busy Everywhere")
        @JvmField val SC_DECLINE = SipResponseCode(603, "Decline")
        val SC_DOES_NOT_EXIST_ANYWHERE = SipResponseCode(604, "Does Not Exist Anywhere")
        val SC_NOT_ACCEPTABLE_ANYWHERE = SipResponseCode(606, "Not Acceptable")
        val SC_NO_RESPONSE_FROM_DESTINATION_SERVER = SipResponseCode(701, "No response from destination server")
        val SC_UNABLE_TO_RESOLVE_DESTINATION_SERVER = SipResponseCode(702, "Unable to resolve destination server")
        val SC_ERROR_SENDING_MESSAGE_TO_DESTINATION_SERVER = SipResponseCode(703, "Error sending message to destination server")

        /**
         * Built on first use. It keeps companion properties whose declared type is SipResponseCode
         * and that are public, reads each one through its getter, and keys it by code. If two
         * constants share a code, associateBy keeps the last one seen.
         */
        private val map by lazy {
            SipResponseCode.Companion::class.declaredMemberProperties
                    .filter { it.returnType.classifier == SipResponseCode::class }
                    .filter { it.visibility == KVisibility.PUBLIC }
                    .map { it.getter.call(SipResponseCode.Companion) as SipResponseCode }
                    .associateBy { it.code }
        }

        /**
         * An exception thrown while building or reading the map, such as a reflection failure, is
         * reported through CrashInDebug and treated like a missing entry. The caller still
         * receives a non-null value.
         */
        fun lookup(code: Int): SipResponseCode = try {
            // A hit returns the shared constant itself, for example lookup(180) gives SC_RINGING.
            map[code]
        } catch (e: Exception) {
            CrashInDebug.with("EStandardSipStatus", e)
            null
        } ?: SipResponseCode(code, "").also {
            // proprietary (custom) response codes will land here
            Log.d("EStandardSipStatus", "Could not find value for code: $code")
        }
    }
}
