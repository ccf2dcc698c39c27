/*
 * Queries compare callType as text against these names, such as 'MISSED', 'BLOCKED' and
 * 'VOICE_MAIL'.
 */
package com.lanvino.common.controller.calllog.db.calllogtable

/**
 * Kind of a call log entry. Stored by name (see [CallTypeConverter]).
 */
enum class CallType {
    INCOMING,
    OUTGOING,
    MISSED,
    FORWARDED,
    BLOCKED,
    COMPLETED_ELSEWHERE,
    CONFERENCE,
    CONFERENCE_HOSTED,
    VOICE_MAIL
}
