/*
 * Each value equals a column name that PttDao_Impl writes in its SQL and reads by name from the
 * cursor.
 */
package com.lanvino.common.controller.calllog.db.pttcalllogtable

// Column names of the push-to-talk call log table (see CallLogDatabase MIGRATION_6_7).
const val SERVER_PTT_CALL_LOG_SESSION_TYPE = "sessionType"
const val SERVER_PTT_CALL_LOG_CALL_TYPE = "callType"
const val SERVER_PTT_CALL_LOG_CREATED_AT = "createdAt"
const val SERVER_PTT_CALL_LOG_REMOTE_ID = "remoteId"
const val SERVER_PTT_CALL_LOG_REMOTE_DISPLAY_NAME = "remoteDisplayName"
