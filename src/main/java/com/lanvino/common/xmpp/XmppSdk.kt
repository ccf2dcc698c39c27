/*
 * Groups the account, roster and vCard SDK handles; any of them may be null.
 */
package com.lanvino.common.xmpp

import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppRoster
import com.rendator.sdk.XmppVCard

class XmppSdk(val xmppAccount: XmppAccount?,
              val xmppRoster: XmppRoster?,
              val xmppVCard: XmppVCard?)
