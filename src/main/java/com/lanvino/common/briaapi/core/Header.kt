/*
 * Models the header block of a text message, either a request or a response, and converts it to
 * and from text. The companion's format writes a first line, then one "Name: value" line for each
 * field that is not null. Its parse reads only request text: it takes method and route from the
 * first line and each named field from the first line that contains its name.
 */
package com.lanvino.common.briaapi.core

data class Header(val method: Method? = null,
                  val route: String? = null,
                  val status: StatusCode? = null,
                  var userAgent: String? = null,
                  var transactionId: String? = null,
                  var contentType: String? = "application/xml",
                  var contentLength: Int? = null) {

    /** A response header with just its status (the form the handlers build most). */
    constructor(statusCode: StatusCode) : this(status = statusCode)

    /** A request header for a method and a route (the route called uri). */
    constructor(method: Method, uri: String) : this(method = method, route = uri)

    enum class StatusCode(val statusCode: String, val statusText: String) {
        OK_200("200", "OK"),
        BAD_REQUEST_400("400", "No Content"),
        BAD_REQUEST_401("401", "Unauthorized"),
        SERVICE_UNAVAILABLE_503("503", "Service Unavailable");
    }

    enum class Method {
        POST, GET;
    }

    companion object Parser{
        private const val user_agent = "User-Agent"
        private const val transaction_id = "Transaction-ID"
        private const val content_type = "Content-Type"
        private const val content_length = "Content-Length"

        fun format(header: Header): String {
            var formatted = ""

            // Renders a pair as "Name: value", for example "Content-Length: 42".
            fun <T> Pair<String, T>.formatContent(): String {
                val entry = this
                return "${entry.first}: ${entry.second}"
            }
            val headerData = listOf<Pair<String, String?>>(
                    user_agent to header.userAgent,
                    transaction_id to header.transactionId,
                    content_type to header.contentType,
                    content_length to header.contentLength?.toString()
            )
            // A method makes a request line such as "GET /status". Without a method, the status
            // gives a line such as "HTTP/1.1 200 OK".
            val url = if(header.method != null) "${header.method.name} ${header.route}" else "$protocolVersion ${header.status?.statusCode} ${header.status?.statusText}"
            formatted += "${url}\n"

            // Only headers with a value are written
            for (entry in headerData) {
                entry.second?.let { formatted += "${entry.formatContent()}\n" }
            }
            return formatted
        }

        /**
         * For "POST /login\nContent-Length: 12", the result is method POST, route "/login" and
         * contentLength 12. An unknown method name makes Method.valueOf throw, and a non-numeric
         * length makes toInt throw.
         */
        fun parse(text: String): Header {
            val headers = text.lines()

            // Any first line that contains the version string takes this branch.
            if(headers.first().contains(protocolVersion)){
                error("Parsing response headers not implemented")
            } else {
                // A missing Content-Type yields null here, not the constructor default, because
                // null is passed explicitly. A missing Content-Length yields 0.
                return Header(
                        method = headers[0].substringBefore('/').trim().run { Method.valueOf(this) },
                        route = headers[0].substring(headers[0].indexOf('/')).trim(),
                        userAgent = headers.firstOrNull{ it.contains(user_agent) }?.substringAfter(':')?.trim(),
                        transactionId = headers.firstOrNull{ it.contains(transaction_id) }?.substringAfter(':')?.trim(),
                        contentType = headers.firstOrNull{ it.contains(content_type) }?.substringAfter(':')?.trim(),
                        contentLength = headers.firstOrNull{ it.contains(content_length) }?.substringAfter(':')?.trim()?.toInt() ?: 0
                )
            }
        }

        /**
         * Used both to build status lines and to detect response text in parse.
         */
        const val protocolVersion = "HTTP/1.1"
    }

}
