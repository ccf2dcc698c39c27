/*
 * Extension forms pass the ImConversationData receiver to the same-named one-argument helpers; the
 * conversation id form keeps the helper's nullable result.
 */
package com.lanvino.common.controller.im.remotestorage.smssync.converters

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

/*
 * Receiver forms of the Util.kt helpers, as the SMS sync module calls them.
 */

fun ImConversationData.createSmsSyncAccount(): String = createSmsSyncAccount(this)

fun ImConversationData.createSyncSmsConversationId(): String? = createSyncSmsConversationId(this)
