/*
 * Extension forms pass the RemoteSyncItem receiver to the same-named one-argument helpers and
 * return their result unchanged. The last two are internal to the module.
 */
package com.lanvino.common.controller.im.remotestorage

import com.rendator.sdk.pb.Remotesync.RemoteSyncItem

/*
 * Receiver forms of the Shared.kt helpers, as the sync modules and converters call them.
 */

fun RemoteSyncItem.createBuddyKeyFromItem(): String = createBuddyKeyFromItem(this)

fun RemoteSyncItem.isItemCreatedByAccount(): Boolean = isItemCreatedByAccount(this)

internal fun RemoteSyncItem.getImStatus(): Int = getImStatus(this)

internal fun RemoteSyncItem.parseRemoteAdr(): String = parseRemoteAdr(this)
