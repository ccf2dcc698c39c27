/*
 * Forwards call-history type bits and feature-utilization bits to the SipRemoteSync passed in,
 * handing arguments through unchanged and returning what the SDK returns. It keeps no state of its
 * own, so every result comes from the SDK.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

class CallHistoryBitsHelper(private val sync: SipRemoteSync) {

    fun setCallHistoryTypeBitsHelper(sdkCallType: Int, state: Int) =
        sync.SetCallHistoryTypeBitsHelper(sdkCallType, state)


    /**
     * Takes only the state, unlike the other three methods, which also take an SDK call type.
     */
    fun getCallHistoryTypeHelper(state: Int) = sync.GetCallHistoryTypeHelper(state)

    fun setCallFeatureUtilizationBitsHelper(sdkCallType: Int, state: Int) =
        sync.SetCallFeatureUtilizationBitsHelper(sdkCallType, state)

    fun hasCallFeatureUtilizationHelper(sdkCallType: Int, state: Int) =
        sync.HasCallFeatureUtilizationHelper(sdkCallType, state)

}
