@file:JvmName("ChatRoomMentionsAdapterKt")

package com.lanvino.voip.ui.main.im.chatroom.mentions

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionItem.BuddyItem

private const val TAG = "ChatRoomMentionsAdapter"

/**
 * Builds the sorted buddy items followed by the sorted '@' items, then filters them with [filterString].
 */
fun calcDisplayedData(
  members: List<XmppBuddy>,
  getString: (Int) -> String,
  filterString: String?): List<ChatRoomMentionItem> {
  // With no members the '@' items are skipped too, so an empty room offers no suggestions at all.
  if (members.isEmpty()) {
    return emptyList()
  }
  val members = members
    .sortedBy { it.formattedNames.nameForSorting }
    .map { BuddyItem(it, it.formattedNames.nameForDisplay) }
  val atItems = ChatRoomMentionAtItem
    .getKnownItems(getString)
    .sortedBy { it.atText }
    .map { ChatRoomMentionItem.AtItem(it) }
  // Buddies always come before '@' items; each group is sorted on its own, so the two are never
  // interleaved.
  val data = members + atItems
  val filteredData = ChatRoomMentionsAdapter.filter(data, filterString)
  return filteredData
}

/**
 * Compares the search string to the beginning of the Buddy's Jabber ID, ignoring case. Then tries to see if the
 * Buddy's display name matches the words that were typed in.
 *
 * @param buddyItem The [BuddyItem] being examined as a possible match
 * @param searchStringWithoutAt The user's current query with the '@' character removed
 */
internal fun buddyIsAMatch(buddyItem: BuddyItem, searchStringWithoutAt: CharSequence): Boolean {
  // A Jabber ID prefix match wins straight away, so a query like "ali" matches "alice@host" even
  // when the display name differs.
  if (buddyItem.buddy.key.jid.rawValue.startsWith(searchStringWithoutAt, ignoreCase = true)) return true
  // Only the match result is used here, so the color passed in has no effect on the outcome.
  val queryFilter = QueryFilter(PackedColor(0))
  val queryTokens = QueryFilter.getQueryTokens(searchStringWithoutAt.toString())
  return queryFilter.isMatch(buddyItem.displayName, queryTokens)
}
