/*
 * Sets the request's success flag and message from the first login_response element anywhere in
 * the response document.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.util.Log
import org.w3c.dom.Element

private const val TAG = "LoginResponseProcessor"

/**
 * Reads the server's answer to the login [e.g. <login_response status="success" message="..."/>]:
 * whether it succeeded and the message it gave. A response without login_response fails.
 */
class LoginResponseProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        // A missing document and a missing element are treated alike: the request is marked failed
        // with no message, and processing stops.
        val loginResponse = request.responseDoc?.getElementsByTagName("login_response")?.item(0) as Element? ?: run {
            Log.w(TAG, "process() - login_response not found")
            request.isResponseSuccess = false
            request.responseMessage = null
            return
        }

        val status = loginResponse.getAttribute("status")
        // Success is status success or ok in any case; a missing status attribute reads as empty
        // and counts as failure.
        request.isResponseSuccess = status.equals("success", ignoreCase = true) || status.equals("ok", ignoreCase = true)

        // The message comes from the attribute, or else from a <message> child element.
        val message = loginResponse.getAttribute("message").ifEmpty {
            loginResponse.getElementsByTagName("message").asIterable().firstOrNull()?.textContent ?: ""
        }
        // An empty message from either source is stored as null, so callers never see an empty
        // string.
        request.responseMessage = message.ifEmpty { null }
        Log.d(TAG, "process() - status: $status, message: ${request.responseMessage}")
    }
}
