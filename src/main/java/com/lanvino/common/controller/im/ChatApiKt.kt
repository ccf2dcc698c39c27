/*
 * Extension helpers that look up the Account behind chat objects through IAccounts with the
 * ALL_USER_AT_DOMAIN filter, plus the mapping from a one-on-one conversation's kind to an account
 * type.
 */
@file:JvmName("ChatApiKt")

package com.lanvino.common.controller.im

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.im.Participant

private const val TAG = "ChatApi"

fun ImConversationData.getAccount(accCtrl: IAccounts): Account? {
    return accCtrl.getAccount(
        AccountsFilter.ALL_USER_AT_DOMAIN(
            accountId,
            accountType
        )
    )
}

fun ChatRoom.getAccount(accCtrl: IAccounts): Account? {
    // Chat rooms always resolve against XMPP accounts.
    return accCtrl.getAccount(AccountsFilter.ALL_USER_AT_DOMAIN(accountId, EAccountType.Xmpp))

}

internal fun Participant.getAccount(accounts: IAccounts): Account? {
    // The account type comes from the buddy key, not from a stored field.
    val accountType = BuddyKeyUtils.getAccountTypeFromBuddyKey(key)
    return accounts.getAccount(AccountsFilter.ALL_USER_AT_DOMAIN(account, accountType))
}

val ImConversationData.accountType: EAccountType
    get() {
        return when (this.kind) {
            ImConversationData.Kind.Xmpp -> EAccountType.Xmpp
            // Sms shares the SIP account type. The when has no else branch, so any new Kind value
            // must be handled here or this will not compile.
            ImConversationData.Kind.Sip, ImConversationData.Kind.Sms -> EAccountType.Sip
            ImConversationData.Kind.SmsApi -> EAccountType.SmsApi
        }
    }
