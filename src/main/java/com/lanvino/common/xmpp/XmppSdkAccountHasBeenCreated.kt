/*
 * Looks up the Account for an identifier and tells the sample dependant, then the file upload,
 * that its SDK XMPP account exists.
 */
package com.lanvino.common.xmpp

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppAccount

private const val TAG = "XmppSdkAccountHasBeenCreated"

/**
 * Notifies the dependants of a newly created SDK XMPP account for the matching [Account].
 */
fun xmppSdkAccountHasBeenCreated(
    accounts: IAccounts,
    accountIdentifier: String,
    sdkAccount: XmppAccount,
    sampleDependant: XmppSdkAccountSampleDependant,
    fileUpload: FileUpload
) {
    val account = accounts.getAccount(accountIdentifier)
    // An unknown identifier only logs a warning, and neither dependant is notified.
    if (account == null) {
        Log.w(TAG, "No account for $accountIdentifier")
        return
    }

    Log.d(TAG, "SDK XMPP account for $accountIdentifier has been created.")

    // Both receive the resolved Account, not the identifier.
    sampleDependant.xmppSdkAccountHasBeenCreated(account, sdkAccount)
    fileUpload.xmppSdkAccountHasBeenCreated(account, sdkAccount)
}
