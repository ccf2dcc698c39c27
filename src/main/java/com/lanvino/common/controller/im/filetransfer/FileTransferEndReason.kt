/*
 * Maps the SDK's integer end codes to reasons for a file transfer ending, so callers can branch on
 * named cases.
 */
package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.util.CrashInDebug

enum class FileTransferEndReason(val sdkValue: Int) {
    Complete(1300),
    Interrupted(1310),
    Failed(1320),
    LocalCancel(1330),
    RemoteCancel(1340),
    BadFile(1350),
    BadConnection(1360),
    Unknown(1399),
    FileTooLarge(1370),
    ;

    companion object {
        fun fromSdkValue(value: Int) =
                FileTransferEndReason.values().firstOrNull { it.sdkValue == value }
                        ?: Unknown.apply {
                            CrashInDebug.with("FileTransferEndReason", "Unknown value: $value")
                        }
    }
}
