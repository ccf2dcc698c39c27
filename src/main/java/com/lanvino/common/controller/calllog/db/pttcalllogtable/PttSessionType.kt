/*
 * Two-value kind of push-to-talk session kept on call log rows and persisted by enum name.
 */
package com.lanvino.common.controller.calllog.db.pttcalllogtable

/**
 * Whether a push-to-talk session was with one party or with a group. Stored by name (see
 * [PttSessionTypeConverter]).
 */
enum class PttSessionType {
    ONE_TO_ONE,
    ONE_TO_MANY
}
