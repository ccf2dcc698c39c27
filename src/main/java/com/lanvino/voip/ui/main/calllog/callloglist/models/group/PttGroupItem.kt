/*
 * Represents one push-to-talk call log group built from a PttCallLogEntity, holding its PttSubItem
 * children and tracking contact-match state. Most fields are derived once at construction. The
 * copy constructor and clone produce a snapshot with a cloned contact state and a new list of the
 * same sub-items. matchWithContact returns a Maybe whose lifecycle callbacks move internalContact
 * through Matching to Matched or DoesNotExist, or back to NotMatched. equalsByImmutableDataSet
 * compares entity-derived data, and equalsByFullDataSet adds the contact state and the UI flags.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import android.os.Bundle
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttSessionType
import com.lanvino.common.controller.calllog.repository.PttCallLogRepo
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.pushtotalk.PttIdentity
import com.lanvino.common.util.Log
import com.lanvino.common.util.Result
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.PttSubItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.SubGroupItem
import com.lanvino.voip.ui.main.calllog.util.isEqual
import io.reactivex.Completable
import io.reactivex.Maybe

class PttGroupItem : GroupItem {

    override var isSelected = false
    override var isExpanded: Boolean = false
    override var isCallButtonVisible: Boolean = true

    val id: String
    val number: String
    val date: Long

    val session: PttSessionType
    val relativeElapsedDate: String
    val remoteDomain: String
    val name: String

    constructor( entity: PttCallLogEntity) {
        this.id = GroupItem.createUniqueId(entity)
        this.number = entity.remoteId
        this.date = entity.createdAt
        this.session = entity.sessionType
        this.relativeElapsedDate = GroupItem.formatDate(date)
        if (entity.sessionType == PttSessionType.ONE_TO_ONE) {
            // For remote id "a@b" this gives "b"; without an '@', substringAfter returns the whole
            // id.
            this.remoteDomain = entity.remoteId.substringAfter('@')
            // An empty display name falls back to the remote id.
            this.name = if (entity.remoteDisplayName.isNotEmpty()) entity.remoteDisplayName else entity.remoteId
        } else {
            // For group sessions the remote id is the channel id passed to openDialogForChannelId,
            // so it doubles as the name and there is no domain.
            this.remoteDomain = ""
            this.name = entity.remoteId
        }
    }

    private constructor(
            id: String,
            number: String,
            name: String,
            date: Long,
            session: PttSessionType,
            remoteDomain: String
    ) {
        this.id = id
        this.name = name
        this.date = date
        this.number = number
        this.session = session
        this.remoteDomain = remoteDomain
        // The relative date is recomputed at copy time, so a copy can show a different string than
        // its source.
        this.relativeElapsedDate = GroupItem.formatDate(date)
    }

    override val type: GroupItem.GroupType
    get() {
        // This when covers every PttSessionType, so adding a session type needs a new branch here.
        return when (session) {
            PttSessionType.ONE_TO_ONE -> GroupItem.GroupType.PTT_ONE_TO_ONE
            PttSessionType.ONE_TO_MANY -> GroupItem.GroupType.PTT_ONE_TO_MANY
        }
    }

    val items: MutableList<PttSubItem> = ArrayList()

    override val subItems : List<SubGroupItem> get() = items

    fun addContentItem(item: PttSubItem) {
        items.add(item)
    }

    /**
     * Requires at least one sub-item whose identifier parses as a Long; an empty list throws.
     */
    override val entityId : Long get() = items.last().uniqueIdentifier.toLong()

    override fun createdAt(): Long = date

    override fun getUniqueIdentifier(): String = id

    constructor(item: PttGroupItem, contact : GroupContact) : this(item.id, item.number, item.name, item.date, item.session, item.remoteDomain) {
        // Property initializers, including the NotMatched default below, run before this body, so
        // this assignment replaces the default.
        internalContact = contact
        // Sub-item objects are shared, but the list is new, so adding items to one group does not
        // affect the other.
        items.addAll(item.items)
        isExpanded = item.isExpanded
        isSelected = item.isSelected
    }

    /**
     * Cloning the contact state keeps later state changes on this item from reaching the copy.
     */
    override fun clone(): CallLogItemBase = PttGroupItem(this, internalContact.clone())

    override fun equalsByFullDataSet(other: CallLogItemBase): Boolean {
        // Returns false unless the other item is a PttGroupItem.
        return other is PttGroupItem && equalsByImmutableDataSet(other)
                && internalContact == other.contact
                && isCallButtonVisible == other.isCallButtonVisible
                && isExpanded == other.isExpanded
                && isSelected == other.isSelected
    }

    /**
     * Because relativeElapsedDate is compared, two items with the same date can stop being equal
     * once their formatting times differ.
     */
    override fun equalsByImmutableDataSet(other: CallLogItemBase): Boolean {
        return other is PttGroupItem
                && this.id == other.id
                && this.date == other.date
                && this.type == other.type
                && this.number == other.number
                && isEqual(items, other.items)
                && this.remoteDomain == other.remoteDomain
                && this.relativeElapsedDate == other.relativeElapsedDate
    }

    override fun getItemType(): Int = 2

    private var internalContact: GroupContact = GroupContact.NotMatched()
    override val contact: GroupContact get() = internalContact

    /**
     * Only LocalContact and Xmpp matches carry a buddy; all other states yield null.
     */
    override val buddy: Buddy? get() =
            when (val contact = internalContact.matched()?.contact) {
                is FindContactResult.LocalContact ->contact.sipBuddy
                is FindContactResult.Xmpp -> contact.buddy
                else -> null
            }

    override fun matchWithContact(buddies: Buddies, accounts: IAccounts, genband : GenbandContactModule?): Maybe<FindContactResult> {
        return Maybe.fromCallable<FindContactResult> {
                    // If the lookup returns null, the Maybe completes empty rather than emitting.
                    BriaGraph.findContactByNumber(SipAddressUtils.getAddress(number,remoteDomain))
                }
                .doOnSubscribe {
                    // Runs before the lookup, so observers see Matching while it is in progress.
                    internalContact = GroupContact.Matching()
                }
                .doOnSuccess {
                    internalContact = GroupContact.Matched(it)
                }
                .doOnComplete {
                    // An empty completion means no contact was found.
                    internalContact = GroupContact.DoesNotExist()
                }
                .doOnDispose {
                    Log.d("SipGroupItem", "doOnDispose")
                    // The state is reset only if still Matching, so a result that was already
                    // recorded is kept.
                    if (internalContact.isMatching) {
                        Log.d("SipGroupItem", "was in matching state")
                        internalContact = GroupContact.NotMatched()
                    }
                }
                .doOnError {
                    Log.d("SipGroupItem", "doOnError")
                    // A failed lookup returns the group to NotMatched instead of leaving it stuck
                    // in Matching.
                    if (internalContact.isMatching) {
                        Log.d("SipGroupItem", "was in matching state")
                        internalContact = GroupContact.NotMatched()
                    }
                }
    }

    override fun markContactInfoAsDeprecated() {
        internalContact = GroupContact.NotMatched()
    }

    fun getBuddyDetailsBundle(): Result<Bundle, String> {
        // Fails when there is no match, or when the match kind carries no buddy.
        val matched = internalContact.matched() ?: return Result.Failure("Contact is missing")
        val buddy =
                when (val contact = matched.contact) {
                    is FindContactResult.LocalContact -> contact.sipBuddy
                    is FindContactResult.Xmpp -> contact.buddy
                    else -> null
                } ?: return Result.Failure("Buddy is missing")

        val bundle = Bundle(1)
        bundle.putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", buddy.buddyKey)
        return Result.Success(bundle)
    }

    /**
     * Completes once every sub-item delete completes, and right away if there are none.
     */
    fun delete(repo: PttCallLogRepo) = Completable.merge(items.map { it.delete(repo) })

    fun call(ctrl: PttConversations) {
        when (this.session) {
            PttSessionType.ONE_TO_MANY -> ctrl.openDialogForChannelId(number)
            // For "sip:a@b", the type is Sip and the id is "a@b"; a number without ':' becomes an
            // Xmpp identity with the whole number as its id.
            PttSessionType.ONE_TO_ONE -> {
                val type =
                    if (number.startsWith("sip:"))
                        PttIdentity.Type.Sip
                    else
                        PttIdentity.Type.Xmpp
                ctrl.openDialogForOneToOne(PttIdentity(type, number.substringAfter(':'), name))
            }
        }
    }
}
