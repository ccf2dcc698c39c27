/*
 * Builds a new SipBuddies on each call from collaborators read off BriaGraph. Inside
 * with(BriaGraph) the bare names resolve to graph members, and the result is registered with
 * BriaGraphSipBuddiesShutdown as its shutdown action.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.buddy.SipBuddies

/**
 * Factory for SIP buddies; contact lookup by id is passed as a bound reference to the graph.
 */
internal object BriaGraphSipBuddiesFactory : () -> SipBuddies {
  override fun invoke(): SipBuddies = with(BriaGraph) {
    SipBuddies(messagingAndPresence,
      sipBuddyPresenceController,
      contactsApi,
      contactsDB,
      sipBuddyNameFormatterHolder,
      permissionsObservable,
      BriaGraph::getContactById).registerForShutdown(BriaGraphSipBuddiesShutdown)
  }
}
