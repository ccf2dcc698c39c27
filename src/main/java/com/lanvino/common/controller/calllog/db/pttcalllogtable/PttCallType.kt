/*
 * Queries compare callType with these names as text, such as 'MISSED'.
 */
package com.lanvino.common.controller.calllog.db.pttcalllogtable

/**
 * Direction of a push-to-talk call log entry. Stored by name (see [PttCallTypeConverter]).
 */
enum class PttCallType {
    INCOMING,
    OUTGOING,
    MISSED
}
