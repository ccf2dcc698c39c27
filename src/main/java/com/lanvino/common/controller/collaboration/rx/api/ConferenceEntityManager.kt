/*
 * Declares the contract that supplies the account and identity data a conference needs, and builds
 * conference-related objects from it. The lookups return the primary and XMPP chat accounts and
 * SIP, XMPP and display identity strings, most of them nullable. The factory calls build a
 * conference from optional link info, a collaboration account from a conference, a direct SIP
 * account from provisioning JSON, and a subscription request from an account id and codes.
 */
package com.lanvino.common.controller.collaboration.rx.api

import android.content.Context
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.collaboration.account.SimpleVccsAccount
import com.lanvino.common.controller.collaboration.rx.entities.LinkInfo
import com.lanvino.common.controller.collaboration.rx.entities.SubscriptionRequest
import com.lanvino.common.controller.collaboration.utils.SimpleVccsConference

interface ConferenceEntityManager {

    fun findPrimaryAccount(): Account?

    fun getXmppChatAccount(): Account?

    fun getCapabilities(): Int

    fun getXmppUserName(): String?

    fun getAppId(context: Context): String

    fun getDisplayName(): String?

    fun getAtSipDomain(): String?

    fun getSipAddress(): String?

    fun getSipUsername(): String?

    fun createConference(linkInfo: LinkInfo?): SimpleVccsConference

    fun removeSipAccount(accId: Int)

    fun createDirectSipAccount(directSipProvisioningJson: String): Int?
    fun createCollabAccount(conference: SimpleVccsConference?): SimpleVccsAccount?

    fun createSubscriptionRequest(
        accountId: Int,
        bridgeSip: String?,
        subscriptionCode: String,
        pinCode: String,
        participantType: Int,
        currentLocale: String
    ): SubscriptionRequest?
}
