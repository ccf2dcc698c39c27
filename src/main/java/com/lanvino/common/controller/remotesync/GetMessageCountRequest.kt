/*
 * Wraps an account sync string and item-type list so send can query getMessageCount with them.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

data class GetMessageCountRequest (val accountSyncString: String, val list: ArrayList<Int>) : SyncRequest {
    override fun send(sync: SipRemoteSync) = sync.getMessageCount(accountSyncString, list)
}
