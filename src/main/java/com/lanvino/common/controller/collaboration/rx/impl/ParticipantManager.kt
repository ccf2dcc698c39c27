/*
 * Keeps one shared, synchronized list of conference participant statuses and turns each batch of
 * status updates into a Diff of joined, updated and left entries plus change flags.
 * updateParticipants first snapshots the previous self, recording and moderator state. listsDiff
 * then sorts each update against the current list, and applyChanges removes left entries, replaces
 * changed ones, appends joined ones and recomputes self, presenter, hasModerators and
 * isAnyRecording. The flags are set by comparing the snapshots with this recomputed state, and
 * oldPresenter carries presenter identity from one batch to the next.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Utils
import com.rendator.sdk.pb.VccsConference

/**
 * Maintains list of known participants.
 *
 * Returns set of participants (joined/updated/left) whenever some participant events arrive from Collaboration server.
 */
object ParticipantManager {

    const val UNKNOWN_ID = -1
    /**
     * Participant number of the presenter as of the last detected change; only updateParticipants
     * writes it, and clear() leaves it as it is.
     */
    private var oldPresenter = UNKNOWN_ID

    /**
     * Result of one batch. The lists hold the incoming update objects, not the stored ones, and
     * applyChanges prunes updated down to the entries that really differ from the stored state.
     */
    data class Diff(

        val joined: MutableList<VccsConference.ParticipantStatus> = ArrayList(),

        val updated: MutableList<VccsConference.ParticipantStatus> = ArrayList(),

        val left: MutableList<VccsConference.ParticipantStatus> = ArrayList(),

        var isNewList: Boolean = false,

        var isSelfChanged: Boolean = false,

        var isPresenterChanged: Boolean = false,

        var hasSelfJustJoined: Boolean = false,

        var isAnyRecordingChanged: Boolean = false,

        var moderatorsChanged: Boolean = false,

        var networkMuteChanged: Boolean = false
    )

    /**
     * Re-resolved on every applyChanges from the conference's socket participant number, so it
     * becomes null when no conference details are passed and selfId falls back to UNKNOWN_ID.
     */
    @get:JvmStatic
    @get:Synchronized
    var self: VccsConference.ParticipantStatus? = null
        private set

    /**
     * Has a public setter. applyChanges only swaps it for the stored entry when its callStatus is
     * 3, so otherwise it can keep an older object.
     */
    @JvmStatic
    @get:Synchronized
    var presenter: VccsConference.ParticipantStatus? = null

    @get:JvmStatic
    @get:Synchronized
    var isAnyRecording: Boolean = false
        private set

    @get:JvmStatic
    @get:Synchronized
    var hasModerators: Boolean = false
        private set

    private val participants: MutableList<VccsConference.ParticipantStatus> = ArrayList()

    @JvmStatic
    @Synchronized
    fun getParticipants(withSelf: Boolean = true): List<VccsConference.ParticipantStatus> {
        // Returns a fresh copy so callers can't mutate the internal list; with no self the filter
        // compares against UNKNOWN_ID.
        val list = if (withSelf) {
            participants.toMutableList()
        } else {
            participants.filter { p -> (self?.participantNumber ?: UNKNOWN_ID) != p.participantNumber }.toMutableList()
        }

        return list
    }

    @JvmStatic
    @Synchronized
    fun updateParticipants(updates: List<VccsConference.ParticipantStatus>? = null,
                           conference: VccsConference.ConferenceDetails? = null): Diff {

        // Snapshots are taken before listsDiff and applyChanges mutate state, because every flag
        // below compares against them.
        val participantsCopy = participants.toMutableList()
        val oldSelf = self
        val wasAnyRecording = isAnyRecording
        val hadModerators = hasModerators
        val selfId = conference?.socketParticipantNumber ?: UNKNOWN_ID

        val set = listsDiff(participants, updates, selfId)

        applyChanges(set, selfId)

        // Set only when the list goes from empty to non-empty within this call, for example on the
        // first batch after clear().
        if (participantsCopy.isEmpty() && participants.isNotEmpty()) {
            set.isNewList = true
        }

        if (!equals(oldSelf, self)) {
            set.isSelfChanged = true
        }

        // Covers self appearing already connected, e.g. oldSelf null and the new self at
        // callStatus 0; the next flag covers a known self moving from a non-zero callStatus to 0.
        val hasSelfJustSkipped = oldSelf == null && self?.callStatus == 0

        val hasSelfJustJoined = oldSelf != null && oldSelf.callStatus != 0
                && self?.callStatus == 0

        if (hasSelfJustSkipped || hasSelfJustJoined) {
            set.hasSelfJustJoined = true
        }

        // Uses the class's own equals, so a presenter object whose fields changed, or a presenter
        // no longer in the list, also counts as a change. With no presenter and oldPresenter at
        // UNKNOWN_ID both sides are normally null.
        if (presenter != findById(oldPresenter)) {
            oldPresenter = presenter?.participantNumber ?: UNKNOWN_ID
            set.isPresenterChanged = true
        }

        if (wasAnyRecording != isAnyRecording) {
            set.isAnyRecordingChanged = true
        }

        if (hadModerators != hasModerators) {
            set.moderatorsChanged = true
        }

        // Raised on either kind of self join, or when self's isMuted differs from before as judged
        // by Utils.equals.
        if (hasSelfJustSkipped || hasSelfJustJoined || !Utils.equals(oldSelf?.isMuted, self?.isMuted)) {
            set.networkMuteChanged = true
        }

        return set
    }

    @JvmStatic
    @Synchronized
    fun isEmpty() = participants.isEmpty()

    @JvmStatic
    @Synchronized
    fun clear(clearRoles: Boolean = true) {
        participants.clear()
        // With clearRoles false only the list is emptied, so the next batch goes through
        // listsDiff's empty-list path while self and presenter keep their old objects.
        if (clearRoles) {
            self = null
            presenter = null
            isAnyRecording = false
            hasModerators = false
        }
    }

    @JvmStatic
    @Synchronized
    fun findById(id: Int): VccsConference.ParticipantStatus? {

        // Linear scan that returns the first match, so the per-update lookups in listsDiff and
        // applyChanges cost time in proportion to the list size.
        for (p in participants) {
            if (id == p.participantNumber) return p
        }
        return null
    }

    @Synchronized
    private fun listsDiff(oldList: List<VccsConference.ParticipantStatus>,
                          updates: List<VccsConference.ParticipantStatus>?,
                          selfId: Int): Diff {

        // Null or empty updates give an empty Diff, but updateParticipants still recomputes self
        // and the other state.
        if (updates == null || updates.isEmpty()) {
            return Diff()
        }

        // For an empty list only callStatus 0 entries are kept, and every other status is ignored.
        if (oldList.isEmpty()) {
            val set = Diff()
            updates.forEach {
                // Add connected participants only
                if (it.callStatus == 0) {
                    set.joined.add(it)
                }
            }
            return set
        }

        val set = Diff()
        for (update in updates) {
            // When selfId is UNKNOWN_ID no update counts as self unless its number is itself -1.
            val isSelf = selfId == update.participantNumber
            val participant = findById(update.participantNumber)

            // A callStatus outside 0 to 4 gets no branch, so the update is dropped.
            when (update.callStatus) {
                0 -> {
                    if (participant == null) {
                        set.joined.add(update)
                    } else {
                        set.updated.add(update)
                    }
                }
                // Self always stays as updated. Another known participant stays only if its stored
                // status was also 1 or 3, so a stored 0 followed by an update of 1 lands in left.
                1, 3 -> {
                    if (isSelf) {
                        set.updated.add(update)
                    } else if (participant != null) {
                        when (participant.callStatus) {
                            1, 3 -> set.updated.add(update)

                            else -> set.left.add(update)
                        }
                    }
                }
                // Added even for unknown participants; applyChanges skips updates with no stored
                // entry, so these never enter the list.
                2 -> set.updated.add(update)
                // Type 2 joins or updates as callStatus 0 does, type 0 removes any known
                // participant including self, and other types remove known participants except
                // self.
                4 -> {
                    when (update.geParticipantType()) {
                        2 -> {
                            if (participant == null) {
                                set.joined.add(update)
                            } else {
                                set.updated.add(update)
                            }
                        }
                        0 -> {
                            participant?.let {
                                set.left.add(update)
                            }
                        }
                        else -> {
                            if (participant != null && !isSelf) {
                                set.left.add(update)
                            }
                        }
                    }
                }
            }
        }
        return set
    }

    @Synchronized
    private fun applyChanges(set: Diff, selfId: Int) {

        // Left entries go first, then replacements, then joins, so the self lookup at the end sees
        // the final list.
        removeAllParticipants(participants, set.left)

        val iterator = set.updated.listIterator()
        while (iterator.hasNext()) {
            val update = iterator.next()
            val participant = findById(update.participantNumber)
            // Unchanged updates are removed from the Diff. Updates with no stored entry stay in
            // Diff.updated although nothing is replaced for them.
            if (participant != null) {
                if (equalTo(participant, update)) {
                    iterator.remove()
                    continue
                } else {
                    (participants as MutableList<VccsConference.ParticipantStatus>)[participants.indexOf(participant)] = update
                }
            }
        }
        participants.addAll(set.joined)
        self = findById(selfId)

        // findById returns null if the presenter was removed in this batch, which clears
        // presenter.
        presenter?.let {
            if (it.callStatus == 3) {
                presenter = findById(it.participantNumber)
            }
        }

        hasModerators = participants.any { it.isModerator }

        // Self is excluded, so only other participants' recording raises the flag.
        isAnyRecording = participants
                .asSequence()
                .filter { p -> if (self != null) self!!.participantNumber != p.participantNumber else true }
                .any { it.isRecording }
    }

    /**
     * Null-safe wrapper: two nulls are equal, and a non-null first argument with a null second
     * gives false through equalTo.
     */
    private fun equals(obj1: VccsConference.ParticipantStatus?, obj2: VccsConference.ParticipantStatus?): Boolean {

        return if (obj1 == null) {
            obj2 == null
        } else {
            equalTo(obj1, obj2)
        }
    }

    /**
     * A difference in any listed field keeps the update in Diff.updated and replaces the stored
     * entry.
     */
    private fun equalTo(current: VccsConference.ParticipantStatus, update: VccsConference.ParticipantStatus?): Boolean {

        return update != null
                && current.participantNumber == update.participantNumber
                && current.userId == update.userId
                && current.xmppUserId == update.xmppUserId
                && current.xmppUsername == update.xmppUsername
                && current.sipUsername == update.sipUsername
                && current.displayName == update.displayName
                && current.emailAddress == update.emailAddress
                && current.callSessionID == update.callSessionID
                && current.sipAddress == update.sipAddress
                && current.recordingURI == update.recordingURI
                && current.isRecording == update.isRecording
                && current.startTime == update.startTime
                && current.endTime == update.endTime
                && current.callStatus == update.callStatus
                && current.isMuted == update.isMuted
                && current.isModerator == update.isModerator
                && current.hasVideoFloor == update.hasVideoFloor
                && current.capabilites == update.capabilites
                && current.geParticipantType() == update.geParticipantType()
    }

    /**
     * @return true if current user is a moderator, otherwise false.
     */
    @JvmStatic
    fun isCurrentUserModerator(): Boolean {
        return self?.isModerator ?: false
    }

    /**
     * Rebuilds the caller's list in place without every entry that has the same number, and
     * returns true if at least one was removed. It is not synchronized.
     */
    fun removeParticipant(toRemove: VccsConference.ParticipantStatus, list: MutableList<VccsConference.ParticipantStatus>): Boolean {
        if (list.isEmpty()) return false

        val size = list.size
        val mutateList = ArrayList(list.filter { p -> p.participantNumber != toRemove.participantNumber })
        list.clear()
        list.addAll(mutateList)
        return list.size < size
    }

    private fun removeAllParticipants(list: MutableList<VccsConference.ParticipantStatus>,
                                      toRemove: List<VccsConference.ParticipantStatus>) {

        // Numbers are collected into a set so each list entry is checked once, and every entry
        // carrying a listed number is removed.
        val remove = toRemove.map { it.participantNumber }.toSet()
        list.listIterator().apply {
            while (hasNext()) {
                if (remove.contains(next().participantNumber)) {
                    remove()
                }
            }
        }
    }
}
