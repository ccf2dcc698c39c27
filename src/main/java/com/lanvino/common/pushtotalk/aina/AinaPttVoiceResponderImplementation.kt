/*
 * Maps a provisioned integer code to one of three implementation variants, each carrying its own
 * isBle flag.
 */
package com.lanvino.common.pushtotalk.aina

import com.lanvino.common.util.CrashInDebug

enum class AinaPttVoiceResponderImplementation(val intCode: Int, val isBle: Boolean) {
    BespokeLe(0, true) ,
    Spp(1, false),
    RxLe(2, true);

    companion object {
        fun fromProvisionedValue(intCode: Int): AinaPttVoiceResponderImplementation {
            val result = values().find { it.intCode == intCode }
            // An unmatched code such as 5 is reported through CrashInDebug, then falls back to
            // BespokeLe.
            if (result == null) {
                CrashInDebug.with("AinaPttVoiceResponderImplementation", "Unknown value: $intCode")
                return BespokeLe
            }
            return result
        }
    }
}
