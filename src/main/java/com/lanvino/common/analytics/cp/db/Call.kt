/*
 * Stores one call record, which populateCall reads to fill a single call entry in the activity
 * report. Empty codec, bluetooth and VQM strings cause populateCall to drop the matching parts of
 * that entry, and calls are written in order of callStart. failedDialedCallReason is the only
 * nullable field, and it is written as a blank attribute when null.
 */
package com.lanvino.common.analytics.cp.db

class Call(
        var id: Long,
        var username: String,
        var accountIdentifier: String,
        var serialNumber: String,
        var callStart: Long,
        var callDuration: Int,
        var isIncoming: Boolean,
        var callSuccessful: Boolean,
        var failedDialedCallReason: Int?,
        var numberOfDigitsDialed: Int,
        var callTransfer: Boolean,
        var localConference: Boolean,
        var maxConferenceParticipants: Int,
        var videoConference: Boolean,
        var audioInCodec: String,
        var audioOutCodec: String,
        var mediaEncryption: String,
        var recordedCall: Boolean,
        var bluetoothDevice: String,
        var usbDevice: String,
        var oneWayAudio: Boolean,
        var poorNetworkQualityIndicated: Boolean,
        var dataNetworkType: String,
        var networkIpChange: Boolean,
        var videoOutDevice: String,
        var videoOutCodec: String,
        var videoOutLayout: String,
        var videoOutWidth: Int,
        var videoOutHeight: Int,
        var videoInCodec: String,
        var videoInLayout: String,
        var videoInWidth: Int,
        var videoInHeight: Int,
        var vqmReport: String
) {

    companion object {
        /**
         * Every number is zero, every flag false and every string blank; failedDialedCallReason is
         * 0 rather than null.
         */
        fun empty(): Call {
            return Call(0, "", "", "", 0, 0, false, false, 0, 0, false,
                    false, 0, false, "", "", "", false, "", "", false, false,
                    "", false, "", "", "", 0, 0, "", "", 0, 0, "")
        }
    }
}
