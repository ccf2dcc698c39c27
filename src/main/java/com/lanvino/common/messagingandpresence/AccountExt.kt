/*
 * Builds a user@domain string from the account's user name and domain settings. The domain is
 * passed through ImpsUtils.removePortFromDomain first, and the property exposes the same value
 * under the JVM name userAtDomain.
 */
package com.lanvino.common.messagingandpresence

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.settings.EAccountSetting

fun Account.getUserAtDomain(): String {
    return this.getStr(EAccountSetting.UserName) + "@" + ImpsUtils.removePortFromDomain(this.getStr(EAccountSetting.Domain))
}

val Account.userAtDomain: String
    @JvmName("userAtDomain") get() = getUserAtDomain()
