/*
 * Maps SDK integer mode codes to LAN or WAN; an unknown code is reported through CrashInDebug and
 * falls back to Lan.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.CrashInDebug

enum class PttOperationMode(val sdkValue: Int) {
    Lan(0), Wan(1);

    companion object {
        fun fromSdkValue(sdkValue: Int): PttOperationMode {
            val mode = values().firstOrNull { it.sdkValue == sdkValue }
            if (mode == null) CrashInDebug.with("PttOperationMode", "Unknown value: $sdkValue")
            return mode ?: Lan
        }
    }
}
