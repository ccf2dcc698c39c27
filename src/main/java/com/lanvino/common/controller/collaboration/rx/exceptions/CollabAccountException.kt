/*
 * Exception tied to an account id; errorMessage also becomes its message.
 */
package com.lanvino.common.controller.collaboration.rx.exceptions

data class CollabAccountException(val accountId: Int, val errorMessage : String) : Exception(errorMessage) {

}
