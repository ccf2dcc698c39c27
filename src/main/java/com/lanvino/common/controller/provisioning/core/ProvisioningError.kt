/*
 * Holds the outcome of a provisioning attempt as an error category, an optional reason and a
 * message; a null error means no failure, and setAll replaces all three together.
 */
package com.lanvino.common.controller.provisioning.core

class ProvisioningError {
    var error: EError? = null
    var reason: EReason? = null
    var message: String? = null

    fun setAll(error: EError?, reason: EReason?, message: String?) {
        this.error = error
        this.reason = reason
        this.message = message
    }

    val isError: Boolean
        get() = error != null

    enum class EError {
        ErrorContactingServer, ErrorProcessingResponse, ErrorFromServer
    }

    enum class EReason {
        NoNetwork, HttpException, Unauthorized, SslException, XmlParsingException, XmlProcessingError
    }
}
