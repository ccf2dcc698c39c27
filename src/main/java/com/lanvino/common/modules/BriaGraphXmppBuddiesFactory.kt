/*
 * Builds XmppBuddies from the graph's application, settings, accounts, buddy requests, roster and
 * vCard aggregators and name formatter holder, then registers it for shutdown with
 * BriaGraphXmppBuddiesShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.buddy.XmppBuddies

internal object BriaGraphXmppBuddiesFactory : Function0<XmppBuddies> {
  override fun invoke() = BriaGraph.registerForShutdown(
    XmppBuddies(
      BriaGraph.application,
      BriaGraph.settings,
      BriaGraph.accounts,
      BriaGraph.buddyRequests,
      BriaGraph.xmppRosterEventAggregator,
      BriaGraph.xmppVCardEventAggregator,
      BriaGraph.xmppBuddyNameFormatterHolder,
      BriaGraph.singleThreadScheduledAndLoggedExecutorFactory()
    ),
    BriaGraphXmppBuddiesShutdown
  )
}
