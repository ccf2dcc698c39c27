/*
 * Describes one calllog row; the DAOs treat provisioningUser as the owner, deleted as the
 * soft-delete flag and unread as the read marker.
 */
package com.lanvino.common.controller.calllog.db.calllogtable

/**
 * The fields of one call log entry, as the calllog table stores them.
 */
interface CallLog {
    var number: String
    var callType: CallType
    var date: Long
    /** Call duration in seconds */
    var durationSeconds: Int
    var provisioningUser: String
    var accountUsername: String
    var accountDomain: String
    var remoteDomain: String
    var remoteName: String
    var recordFileName: String
    var forwardedTo: String
    var hostedCollab: Boolean
    var externalId: String
    var unread: Boolean
    /**
     * getByServerId looks rows up by this value and deleteByServerId removes them by it.
     */
    var serverId: Long
    var syncRevision: Long
    var deviceName: String
    var deleted: Boolean
    var videoCall: Boolean
}
