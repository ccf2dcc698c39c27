package com.lanvino.common.controller.contacts.buddy.repository

/**
 * One phone number of an XMPP buddy's vCard, linked by xmppBuddyId; id defaults to 0 and is the
 * only mutable field, so it can be set after creation.
 */
data class VCardPhoneEntity(
    var id: Long = 0,
    val xmppBuddyId: Long,
    val phoneNumber: String,
    val isPreferred: Boolean,
    val typeCell: Boolean,
    val typeHome: Boolean,
    val typeWork: Boolean,
    val typeVoice: Boolean,
    val typeFax: Boolean,
    val typePager: Boolean,
    val typeVideo: Boolean,
    val typeBbs: Boolean,
    val typeModem: Boolean,
    val typeIsdn: Boolean,
    val typePcs: Boolean,
)
