/*
 * Serves the /im route by parsing an XML start-chat request, choosing an enabled SIP or XMPP
 * account by the request's type, and launching the main activity to open a chat with the requested
 * address. A missing body yields BAD_REQUEST_400; if no account matches or the buddy key is empty,
 * nothing is launched but OK_200 is still returned.
 */
package com.lanvino.common.briaapi.handlers.instantmessages

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.instantmessages.dtos.ImType
import com.lanvino.common.briaapi.handlers.instantmessages.dtos.im.StartChatRequest
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.modules.ModuleClassFinder
import org.simpleframework.xml.core.Persister

class ImHandler(eventHandler: EventHandler, val context: Context, val accounts: IAccounts) : HandlerBase(eventHandler) {

    override val routes = mutableListOf(
        Route("/im", ::startChat)
    )

    private fun startChat(req: Request): Response {
        // Without a body there is nothing to parse, so the request is rejected before Persister is
        // used.
        val body = req.body ?: return Response(Header(status = Header.StatusCode.BAD_REQUEST_400), null)

        // Any exception Persister throws for XML that does not fit StartChatRequest leaves this
        // method without building a response.
        val startChatRequest = Persister().read(StartChatRequest::class.java, body.xml)

        val filter: IAccountsFilter
        val chatType: ChatType
        // Both vals must be assigned on every branch, so this when has to cover every ImType
        // value.
        when (startChatRequest.type) {
            ImType.sip -> {
                filter = AccountsFilter.ENABLED_SIP
                chatType = ChatType.SIP
            }
            ImType.xmpp -> {
                filter = AccountsFilter.ENABLED_XMPP
                chatType = ChatType.XMPP
            }
        }

        // A null account skips the whole launch block.
        val account = accounts.getAccount(filter)
        account?.let {

            val type = account.type

            // The key is built from the account type, the account's user@domain and the target
            // address; an empty key means no chat intent is sent.
            val buddyKey = BuddyKeyUtils.getNewBuddyKey(type, account.getUserAtDomain(), startChatRequest.address)
            if (!TextUtils.isEmpty(buddyKey)) {
                val intent = Intent(context, ModuleClassFinder.getInstance().mainActivityClass)
                intent.action = "com.lanvino.voip.action.START_CHAT"
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("START_CHAT_EXTRA_TYPE_ID", chatType.typeId)
                // The buddy ids extra is passed as a list, even though it holds only this one key.
                val extras = ArrayList<String>()
                extras.add(buddyKey)
                intent.putExtra("START_CHAT_EXTRA_BUDDY_IDS", extras)
                context.startActivity(intent)
            }
        }

        return Response(Header(status = Header.StatusCode.OK_200), null)
    }
}
