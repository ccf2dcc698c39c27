package com.lanvino.common.controller.contacts.buddy.repository

/**
 * One email of an XMPP buddy's vCard; each type flag is independent, so several may be true.
 */
data class VCardEmailEntity(
    var id: Long = 0,
    val xmppBuddyId: Long,
    val emailAddress: String,
    val isPreferred: Boolean,
    val typeHome: Boolean,
    val typeWork: Boolean,
    val typeInternet: Boolean,
    val typeX400: Boolean,
)
