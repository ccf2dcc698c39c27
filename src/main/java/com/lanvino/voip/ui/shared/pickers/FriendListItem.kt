/*
 * Turns three kinds of contact (a Genband friend, a SIP buddy and an XMPP buddy) into one flat row
 * model for a picker list. Each `of` factory fills in the display name, sort name, avatar and
 * presence fields from its own source type. It then sets `source` so the original object can be
 * recovered later. `FriendPickerAdapter` binds these fields straight onto row views.
 */
package com.lanvino.voip.ui.shared.pickers

import android.content.Context
import android.text.SpannableString

import androidx.annotation.DrawableRes

import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.genband.GenbandNameFormatter
import com.lanvino.common.ui.Avatar

data class FriendListItem(
        val id: String,
        var nameForDisplay: CharSequence,
        val nameForSorting: String,
        val avatar: Avatar,
        val presenceIconVisible: Boolean,
        @DrawableRes val presenceIconDrawableRes: Int,
        val presenceIconContentDescription: String,
        val presenceNoteVisible: Boolean,
        val presenceNoteText: String
) {
	/**
	 * Only the `of` factories assign this, right after construction, so an item built directly
	 * through the constructor throws when `source` is read. Because it sits outside the primary
	 * constructor, data-class `equals`, `hashCode` and `copy` ignore it, and a copied item starts
	 * without a source.
	 */
	lateinit var source: Source

	/**
	 * Sealed, so a `when` over the three subclasses is exhaustive and gives back the typed
	 * original object.
	 */
	sealed class Source {
		class Friend(val friend: FriendDataObject) : Source()
		class Sip(val sipBuddy: SipBuddy) : Source()
		class Xmpp(val xmppBuddy: XmppBuddy) : Source()
	}

	companion object {
		fun of(friend: FriendDataObject, context: Context, getString: (Int) -> (String), genbandNameFormatter: GenbandNameFormatter): FriendListItem {
			// A null `uniqueIdentifier` becomes an empty id. When `presence` is null, the icon and
			// note are hidden, the drawable becomes 0 and both texts become empty. Even with a
			// non-null presence, both are shown only if the friend is subscribed to presence
			// changes.
			val result = FriendListItem(
					id = friend.uniqueIdentifier ?: "",

					nameForDisplay = genbandNameFormatter.formatNameForDisplayAndSignifySortOrder(friend),
					nameForSorting = genbandNameFormatter.formatNameForSorting(friend),

					avatar = Avatar.of(friend.addressBookEntry?.photoURL),

					presenceIconVisible = friend.isSubscribeToListenPresenceChanges && friend.presence != null,
					presenceIconDrawableRes = friend.presence?.status?.iconResourceId ?: 0,
					presenceIconContentDescription = friend.presence?.status?.let { getString(it.stringResource) } ?: "",

					presenceNoteVisible = friend.isSubscribeToListenPresenceChanges && friend.presence != null,
					presenceNoteText = friend.presence?.getPresenceNote(context) ?: ""
			)

			result.source = Source.Friend(friend)

			return result
		}

		fun of(sipBuddy: SipBuddy, context: Context, getString: (Int) -> (String)): FriendListItem {
			// Unlike the friend path, presence is read without null checks here, and the icon and
			// note are always visible. The display name is wrapped in a `SpannableString` to fit
			// the `CharSequence` field.
			val result = FriendListItem(
					id = sipBuddy.key.toString(),

					nameForDisplay = SpannableString(sipBuddy.formattedNames.nameForDisplayWithSignifiedSortOrder),
					nameForSorting = sipBuddy.formattedNames.nameForSorting,

					avatar = sipBuddy.contact.avatarObj,

					presenceIconVisible = true,
					presenceIconDrawableRes = sipBuddy.presence.status.iconResourceId,
					presenceIconContentDescription = getString(sipBuddy.presence.status.stringResource),

					presenceNoteVisible = true,
					presenceNoteText = sipBuddy.presence.getPresenceNote(context)
			)

			result.source = Source.Sip(sipBuddy)

			return result
		}

		fun of(xmppBuddy: XmppBuddy, context: Context, getString: (Int) -> (String)): FriendListItem {
			val result = FriendListItem(
					id = xmppBuddy.key.toString(),

					nameForDisplay = SpannableString(xmppBuddy.formattedNames.nameForDisplayWithSignifiedSortOrder),
					nameForSorting = xmppBuddy.formattedNames.nameForSorting,

					avatar = Avatar.of(xmppBuddy.avatarIcon),

					presenceIconVisible = true,
					presenceIconDrawableRes = xmppBuddy.presence.status.iconResourceId,
					presenceIconContentDescription = getString(xmppBuddy.presence.status.stringResource),

					presenceNoteVisible = true,
					presenceNoteText = xmppBuddy.presence.getPresenceNote(context)
			)

			result.source = Source.Xmpp(xmppBuddy)

			return result
		}
	}
}
