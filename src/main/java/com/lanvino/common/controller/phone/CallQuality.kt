/*
 * Maps integer quality codes from the SDK onto a fixed enum. Any code without a match yields
 * Unknown, after reporting the value through CrashInDebug.
 */
package com.lanvino.common.controller.phone

import com.lanvino.common.util.CrashInDebug

enum class CallQuality(val sdkValue: Int) {
    Unknown(0),
    Good(1),
    Fair(2),
    Poor(3)
    ;

    companion object {
        /**
         * Returns the first entry with a matching code, so 2 gives Fair and 7 gives Unknown.
         */
        fun fromSdkValue(sdkValue: Int): CallQuality {
            return values().firstOrNull { it.sdkValue == sdkValue }
                    ?: Unknown.apply {
                        CrashInDebug.with(CallQuality::class.java.simpleName, "Unknown value: $sdkValue")
                    }
        }
    }
}
