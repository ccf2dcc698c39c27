package com.lanvino.common.xmpp

import com.lanvino.common.controller.accounts.core.Account
import com.rendator.sdk.XmppAccount

/**
 * Receives notice when an SDK XMPP account has been created for an [Account].
 */
class XmppSdkAccountSampleDependant {

    /**
     * Called after the SDK account has been created. Currently does nothing.
     *
     * @param account a [Account]
     * @param xmppAccount a SDK account.
     */
    fun xmppSdkAccountHasBeenCreated(account: Account, xmppAccount: XmppAccount) {
    }
}
