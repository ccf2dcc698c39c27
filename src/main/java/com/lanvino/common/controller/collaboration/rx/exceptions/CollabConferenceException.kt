/*
 * Exception tied to an account and conference; the secondary constructor wraps a cause and takes
 * its message.
 */
package com.lanvino.common.controller.collaboration.rx.exceptions

data class CollabConferenceException(val accountId: Int,
                                     val conferenceId: Int,
                                     val errorMessage : String) : Exception(errorMessage) {

    constructor(accountId : Int,
                conferenceId : Int,
                cause: Throwable,
                errorMessage: String = "Known cause, check stack trace") :
            this(accountId, conferenceId, cause.message?: errorMessage) {
        initCause(cause)
    }
}
