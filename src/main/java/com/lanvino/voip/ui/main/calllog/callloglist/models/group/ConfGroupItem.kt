/*
 * Holds one conference section of the call log. Its header fields come from one CONFERENCE or
 * CONFERENCE_HOSTED row, and the mappers add its sub-items afterwards. It never matches a contact
 * or buddy. Its hosted flag decides which join path and which enable check apply. clone goes
 * through the copy constructor, and the two equals methods separate comparison of the data from
 * comparison of the expand, selection and call-button state.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import android.content.Context
import android.net.Uri
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.repository.CallLogRepository
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.GenericSubItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.MergedSubGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.RecordSubItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.SubGroupItem
import com.lanvino.voip.ui.main.calllog.util.isEqual
import io.reactivex.Completable
import io.reactivex.Maybe

class ConfGroupItem : GroupItem {

    override var isExpanded = false
    override var isSelected = false
    override var isCallButtonVisible = true
    override val type = GroupItem.GroupType.CONF
    override fun getItemType() = 1

    val id: String
    val createdAt: Long
    val relativeElapsedDate: String
    val name: String
    val number: String
    val hosted: Boolean
    val items: MutableList<MergedSubGroupItem>

    /**
     * Taken from the last sub-item, whose identifier must parse as a Long. Reading it before any
     * item is added throws, because last() fails on an empty list.
     */
    override val entityId: Long get() = items.last().getUniqueIdentifier().toLong()

    override fun createdAt() = createdAt

    override fun getUniqueIdentifier() = id

    override val subItems: List<SubGroupItem> get() = items

    /**
     * A conference section has no buddy or contact, and contact matching always completes empty.
     */
    override val buddy: Buddy? get() = null

    override fun markContactInfoAsDeprecated() = Unit

    override val contact: GroupContact get() = GroupContact.DoesNotExist()

    override fun matchWithContact(
        buddies: Buddies,
        accounts: IAccounts,
        genband: GenbandContactModule?
    ): Maybe<FindContactResult> = Maybe.empty<FindContactResult>()

    /**
     * Turns true with the first RecordSubItem and is never reset. It is part of
     * equalsByImmutableDataSet.
     */
    var hasRecordItem = false
        private set

    /**
     * Any other call type causes an IllegalArgumentException, so hosted is true only for
     * CONFERENCE_HOSTED. The section starts with no items.
     */
    constructor(entity: CallLogEntity) {
        if (!setOf(CallType.CONFERENCE_HOSTED, CallType.CONFERENCE).contains(entity.callType)) {
            throw IllegalArgumentException("Only conference entities expected!")
        }

        id = GroupItem.createUniqueId(entity)
        createdAt = entity.date
        relativeElapsedDate = GroupItem.formatDate(entity.date)
        name = entity.remoteName
        number = entity.number
        hosted = entity.callType == CallType.CONFERENCE_HOSTED
        items = mutableListOf()
    }

    private constructor(
        id: String, createdAt: Long,
        name: String, number: String,
        hosted: Boolean, items: MutableList<MergedSubGroupItem>
    ) {
        this.id = id
        this.name = name
        this.items = items
        this.number = number
        this.hosted = hosted
        this.createdAt = createdAt
        relativeElapsedDate = GroupItem.formatDate(createdAt)
    }

    /**
     * The copy receives the same items list object rather than a new list, so items added to
     * either instance appear in both. isCallButtonVisible is not copied and falls back to true.
     */
    constructor(item: ConfGroupItem) : this(
        item.id, item.createdAt, item.name, item.number, item.hosted, item.items
    ) {
        isSelected = item.isSelected
        isExpanded = item.isExpanded
        hasRecordItem = item.hasRecordItem
    }

    fun addContentItem(item: GenericSubItem) {
        items.add(item)
    }

    fun addRecordItem(item: RecordSubItem) {
        hasRecordItem = true
        items.add(item)
    }

    fun delete(
        repo: CallLogRepository,
        context: Context,
        settings: Settings
    ): Completable {
        // Each sub-item is reduced to a bare CallLogEntity that holds only its id, call type and
        // external id, which are the fields passed to the repository delete.
        val entities = items.map {
            CallLogEntity(
                id = it.getUniqueIdentifier().toLong(),
                callType = it.callType,
                externalId = it.externalId
            )
        }

        // Each sub-item's own delete step runs first. merge runs these steps together, and andThen
        // starts the repository delete only after all of them complete, so an error in any of them
        // skips the row deletion.
        val recordDelete = items.map { it.onDeleteRequested(context, settings) }

        return Completable.merge(recordDelete)
            .andThen(repo.delete(entities).ignoreElement())
    }

    /**
     * When collaboration is available, exactly one of this check and isHostedConfCallEnabled is
     * true, chosen by hosted.
     */
    fun isConfCallEnabled(ctrl: CollaborationController) = with(ctrl) {
        isCollabAvailable() && !hosted
    }

    fun isHostedConfCallEnabled(ctrl: CollaborationController) = with(ctrl) {
        isCollabAvailable() && hosted
    }

    /**
     * A hosted conference joins with a null Uri; any other conference parses the stored number as
     * the Uri. The trailing Unit makes the function return Unit whatever the join call returns.
     */
    fun startConference(ctrl: CollaborationController) = with(ctrl) {
        if (hosted) {
            tryToJoinCollabConference(null)
        } else {
            tryToJoinCollabConference(Uri.parse(number))
        }

        Unit
    }

    override fun clone(): CallLogItemBase = ConfGroupItem(this)

    /**
     * Adds view state to the immutable comparison, so two items with equal data but a different
     * expand, selection or call-button state are not equal here.
     */
    override fun equalsByFullDataSet(other: CallLogItemBase) =
        other is ConfGroupItem &&
                equalsByImmutableDataSet(other) &&
                isExpanded == other.isExpanded &&
                isSelected == other.isSelected &&
                isCallButtonVisible == other.isCallButtonVisible

    /**
     * Compares data only. Sub-items are checked with isEqual, and the record flag and formatted
     * date are included alongside the header fields.
     */
    override fun equalsByImmutableDataSet(other: CallLogItemBase) =
        other is ConfGroupItem &&
                id == other.id &&
                name == other.name &&
                type == other.type &&
                number == other.number &&
                createdAt == other.createdAt &&
                items.isEqual(other.items) &&
                hasRecordItem == other.hasRecordItem &&
                relativeElapsedDate == other.relativeElapsedDate
}
