/*
 * Holds one email entry: its address, type set and preferred flag.
 */
package com.lanvino.common.controller.contacts.buddy

data class VCardEmail(
        val emailAddress: String,
        val types: Set<Type>,
        val isPreferred: Boolean
) {
    enum class Type { Work, Home, Internet, X400 }


}
