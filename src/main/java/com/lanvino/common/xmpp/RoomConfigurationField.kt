/*
 * Holds in each constant's fieldName the exact form field name as a string; changing a string
 * changes which form field is meant.
 */
package com.lanvino.common.xmpp

/**
 * Fields of the XMPP multi-user chat room configuration form (XEP-0045 muc#roomconfig) that the
 * app fills in, by their form field names.
 */
enum class RoomConfigurationField(val fieldName: String) {
    ROOM_NAME("muc#roomconfig_roomname"),
    ROOM_DESC("muc#roomconfig_roomdesc"),
    MEMBERS_ONLY("muc#roomconfig_membersonly"),
    PERSISTENT_ROOM("muc#roomconfig_persistentroom"),
    PUBLIC_ROOM("muc#roomconfig_publicroom"),
    /**
     * Unlike the other names, this one has no roomconfig_ part.
     */
    MAX_HISTORY_FETCH("muc#maxhistoryfetch"),
    WHOIS("muc#roomconfig_whois"),
    ANONIMITY("muc#roomconfig_anonymity"),
    ALLOW_INVITES("muc#roomconfig_allowinvites"),
    CHANGE_SUBJECT("muc#roomconfig_changesubject")
}
