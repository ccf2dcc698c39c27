/*
 * Maps the SDK's integer subscription codes 0 to 8 to named states.
 */
package com.lanvino.common.xmpp

import com.lanvino.common.util.CrashInDebug

enum class XmppSubscriptionState constructor(val sdkValue:Int) {
    None(0),
    None_OutPending(1),
    None_InPending(2),
    None_InOutPending(3),
    Out(4),
    Out_InPending(5),
    In(6),
    In_OutPending(7),
    InOut(8);

    companion object {
        private const val TAG = "XmppSubscriptionState"

        /**
         * Linear search over values; an unmatched code such as 9 goes to CrashInDebug and then
         * falls back to None.
         */
        fun fromSdkValue(sdkValue: Int): XmppSubscriptionState {
            val state = XmppSubscriptionState.values().find { it.sdkValue == sdkValue }
            if (state == null) {
                CrashInDebug.with(TAG, "Unknown value: $sdkValue")
                return None
            } else {
                return state
            }
        }
    }
}
