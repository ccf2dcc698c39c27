/*
 * Builds the friend picker's list by merging Genband, XMPP and SIP buddies into one list sorted by
 * name. Setting buddyAvailability or searchText reruns filter(), which schedules the rebuild
 * through ThreadExecutors. The result goes into cachedList, and its setter fires Event.NewData so
 * observers can read the new list. When search text is present, only matching items are kept, and
 * their display names are colorized.
 */
package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.buddy.accept
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.genband.GenbandNameFormatterHolder
import com.lanvino.common.controller.contacts.genband.isBasicFriend
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.ThreadExecutors

class FriendPickerPresenter : AbstractPresenter() {
	private val branding: Branding get() = BriaGraph.branding
	private val getString get() = BriaGraph::getString
	private val genbandContactModule: GenbandContactModule get() = BriaGraph.genbandContactModule!!
	private val genbandAddressBookEntryNameFormatter: GenbandNameFormatterHolder get() = BriaGraph.genbandNameFormatterHolder
	private val xmppBuddies: XmppBuddies get() = BriaGraph.xmppBuddies
	private val sipBuddies: SipBuddies get() = BriaGraph.sipBuddies

	/**
	 * The list is replaced only as a whole, and every assignment fires NewData, even when the new
	 * list equals the old one.
	 */
	var cachedList: List<FriendListItem> = emptyList()
		private set(v) {
			field = v
			firePresenterEvent(Event.NewData)
		}

	var buddyAvailability: BuddyAvailability = BuddyAvailability.All
		set(v) {
			field = v
			filter()
		}

	var searchText: String = ""
		set(v) {
			field = v
			filter()
		}

	// It's useful to have a method which clears everything and is called only when there is no
	// saved instance state
	fun cleanSlate() {
		// Assigning searchText also schedules a full rebuild through filter(), while the next line
		// publishes an empty list directly.
		searchText = ""
		cachedList = emptyList()
	}

	private fun filter() {
		ThreadExecutors.scheduleWork {
			// The formatter is read once per run, so every Genband item built in this run uses the
			// same formatter.
			val formatternow = genbandAddressBookEntryNameFormatter.current
			// Genband entries are filtered by availability inside getFriendList and then limited
			// to basic friends, while XMPP and SIP buddies are checked with accept instead.
			val genband = genbandContactModule.getFriendList(buddyAvailability).filter { it.isBasicFriend() }.map { FriendListItem.of(it, context, getString, formatternow) }
			val xmpp = xmppBuddies.getAllBuddies().filter { buddyAvailability.accept(it) }.map { FriendListItem.of(it, context, getString) }
			val sip = sipBuddies.allBuddies.filter { buddyAvailability.accept(it) }.map { FriendListItem.of(it, context, getString) }

			val all = (genband + xmpp + sip).sortedBy { it.nameForSorting }

			// Keep only matching items and highlight the matched parts of their names
			val filtered = if (searchText.isNotEmpty()) {
				val tokens = QueryFilter.getQueryTokens(searchText)
				val filter = QueryFilter(branding.getColorBrandTint())
				all.filter { filter.isMatch(it.nameForDisplay, tokens) }.onEach {
					// Each matching item's display name is replaced in place by the colorized
					// text, or by an empty string when the call returns null.
					it.nameForDisplay = filter.colorizeMatchesPossiblyModifyingCharSequence(it.nameForDisplay, tokens) ?: ""
				}
			} else {
				all
			}

			cachedList = filtered
		}
	}

	enum class Event : IPresenterEventTypeEnum {
		NewData
	}
}
