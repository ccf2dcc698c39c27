/*
 * Resolves the account that owns a conversation. One-on-one chats filter by their stored account
 * id and type, while chat rooms use ALL_USER_AT_DOMAIN fixed to XMPP.
 */
@file:JvmName("ConversationKt")

package com.lanvino.common.controller.im

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.settings.branding.EAccountType

fun Conversation.getAccount(accounts: IAccounts): Account? {
    // The one-on-one branch uses USER_AT_DOMAIN, unlike ImConversationData.getAccount, which uses
    // ALL_USER_AT_DOMAIN.
    return when (this) {
        is Conversation.OneOnOne -> accounts.getAccount(
            AccountsFilter.USER_AT_DOMAIN(
                entity.accountId,
                entity.accountType
            )
        )

        is Conversation.ChatRoom -> accounts.getAccount(
            AccountsFilter.ALL_USER_AT_DOMAIN(
                entity.accountId,
                EAccountType.Xmpp
            )
        )
    }
}
