/*
 * Stores XMPP buddies for one user in a Room database, with each buddy's vCard phone numbers and
 * emails held in separate tables that point back to the buddy row through xmppBuddyId. Reads load
 * buddy rows, attach the matching phone and email rows, and convert them into XmppBuddy objects.
 * Writes look up the buddy by account identifier and bare JID, then either update or insert it,
 * and replace all of its phone and email rows. Presence, formatted names, the decoded avatar and
 * the subscription are not stored, so reads fill them with defaults. The database opens in the
 * constructor and is released by close.
 */
package com.lanvino.common.controller.contacts.buddy.repository

import android.content.Context

import androidx.room.Room

import com.lanvino.common.controller.contacts.FormattedContactNames
import com.lanvino.common.controller.contacts.buddy.VCard
import com.lanvino.common.controller.contacts.buddy.VCardEmail
import com.lanvino.common.controller.contacts.buddy.VCardPhoneNumber
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.kotlin.addMigrationsList
import com.lanvino.common.mdm.Factories
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.xmpp.XmppSubscriptionState

/**
 * Both reads and writes go through the single XmppBuddyLocalDb built in init, and username only
 * affects which database file is opened.
 */
class XmppBuddyLocalDbRepository(context: Context, username: String) : XmppBuddyRepository {

    private val mLocalDb: XmppBuddyLocalDb

    /**
     * Exposes the same database instance, so callers can reach the DAOs directly without the
     * conversions in this class.
     */
    val localDb: XmppBuddyLocalDb
        get() = mLocalDb

    init {
        // The file name embeds username, so each username gets its own database file. The open
        // helper comes from Factories, and XmppBuddyLocalDb.allMigrations is registered for schema
        // upgrades.
        mLocalDb = Room.databaseBuilder(
            context,
            XmppBuddyLocalDb::class.java,
            "xmpp_buddies_db_$username"
        )
            .openHelperFactory(Factories.getDBFactory().sqliteOpenHelperFactory)
            .addMigrationsList(XmppBuddyLocalDb.allMigrations)
            .build() as XmppBuddyLocalDb
    }

    override fun close() {
        mLocalDb.close()
    }

    /**
     * Returns all buddies from the local persistent storage.
     */
    override fun getAllBuddies(): List<XmppBuddy> {
        // Runs three queries: buddies, all phones and all emails. It then joins them in memory by
        // buddy id. For example, phone rows with xmppBuddyId 5, 5 and 7 group into {5: [a, b], 7:
        // [c]}. A buddy with id 9 then gets an empty list through orEmpty. filterNotNull drops
        // buddies whose key could not be built.
        localDb.buddyDao().run {
            val buddyRows: List<XmppBuddyEntity> = getAllBuddies()

            val phoneRows: List<VCardPhoneEntity> = localDb.phoneDao().getAllPhones()
            val phonesByBuddyId = phoneRows.groupBy { it.xmppBuddyId }

            val emailRows: List<VCardEmailEntity> = localDb.emailDao().getAllEmails()
            val emailsByBuddyId = emailRows.groupBy { it.xmppBuddyId }

            return buddyRows
                .map { row: XmppBuddyEntity ->
                    rowsToDomainObject(
                        buddyEntity = row,
                        phoneEntities = phonesByBuddyId[row.id].orEmpty(),
                        emailEntities = emailsByBuddyId[row.id].orEmpty()
                    )
                }
                .filterNotNull()
        }
    }

    /**
     * Returns all buddies from the local persistent storage, limited by the specified account names
     */
    override fun getAllBuddies(accounts: List<String>): List<XmppBuddy> {
        // Only the buddy query is filtered by accounts. Phones and emails are still loaded for
        // every buddy, and groups whose id matches no returned buddy are simply never read.
        localDb.buddyDao().run {
            val buddyRows: List<XmppBuddyEntity> = getAllBuddies(accounts)

            val phoneRows: List<VCardPhoneEntity> = localDb.phoneDao().getAllPhones()
            val phonesByBuddyId = phoneRows.groupBy { it.xmppBuddyId }

            val emailRows: List<VCardEmailEntity> = localDb.emailDao().getAllEmails()
            val emailsByBuddyId = emailRows.groupBy { it.xmppBuddyId }

            return buddyRows
                .map { row: XmppBuddyEntity ->
                    rowsToDomainObject(
                        buddyEntity = row,
                        phoneEntities = phonesByBuddyId[row.id].orEmpty(),
                        emailEntities = emailsByBuddyId[row.id].orEmpty()
                    )
                }
                .filterNotNull()
        }
    }

    private fun rowToDomainObject(
        phoneEntity: VCardPhoneEntity
    ): VCardPhoneNumber {
        // Each boolean column adds one type. typePager maps to the PagerVCard type. If every flag
        // is false, the number has an empty type set.
        val phoneTypes = mutableSetOf<VCardPhoneNumber.Type>()
        if (phoneEntity.typeCell) { phoneTypes.add(VCardPhoneNumber.Type.Cell) }
        if (phoneEntity.typeHome) { phoneTypes.add(VCardPhoneNumber.Type.Home) }
        if (phoneEntity.typeWork) { phoneTypes.add(VCardPhoneNumber.Type.Work) }
        if (phoneEntity.typeVoice) { phoneTypes.add(VCardPhoneNumber.Type.Voice) }
        if (phoneEntity.typeFax) { phoneTypes.add(VCardPhoneNumber.Type.Fax) }
        if (phoneEntity.typePager) { phoneTypes.add(VCardPhoneNumber.Type.PagerVCard) }
        if (phoneEntity.typeVideo) { phoneTypes.add(VCardPhoneNumber.Type.Video) }
        if (phoneEntity.typeBbs) { phoneTypes.add(VCardPhoneNumber.Type.Bbs) }
        if (phoneEntity.typeModem) { phoneTypes.add(VCardPhoneNumber.Type.Modem) }
        if (phoneEntity.typeIsdn) { phoneTypes.add(VCardPhoneNumber.Type.Isdn) }
        if (phoneEntity.typePcs) { phoneTypes.add(VCardPhoneNumber.Type.Pcs) }

        return VCardPhoneNumber(
            number = phoneEntity.phoneNumber,
            phoneTypes = phoneTypes,
            isPreferred = phoneEntity.isPreferred
        )
    }

    private fun rowToDomainObject(
        emailEntity: VCardEmailEntity
    ): VCardEmail {
        // Works the same way as the phone conversion: the four flag columns become a set of email
        // types, which may be empty.
        val emailTypes = mutableSetOf<VCardEmail.Type>()
        if (emailEntity.typeWork) { emailTypes.add(VCardEmail.Type.Work) }
        if (emailEntity.typeHome) { emailTypes.add(VCardEmail.Type.Home) }
        if (emailEntity.typeInternet) { emailTypes.add(VCardEmail.Type.Internet) }
        if (emailEntity.typeX400) { emailTypes.add(VCardEmail.Type.X400) }

        return VCardEmail(
            emailAddress = emailEntity.emailAddress,
            types = emailTypes,
            isPreferred = emailEntity.isPreferred
        )
    }

    private fun rowsToDomainObject(
        buddyEntity: XmppBuddyEntity,
        phoneEntities: List<VCardPhoneEntity>,
        emailEntities: List<VCardEmailEntity>
    ): XmppBuddy? {
        // If the stored account identifier and bare JID cannot form a key, the row is reported
        // through CrashInDebug and skipped by returning null. Both list readers then filter it
        // out, and getBuddy returns null.
        val key = XmppChatParticipantKey.fromRawComponents(
            accountIdentifier = buddyEntity.accountIdentifier,
            rawBareJid = buddyEntity.bareJid
        )
        if (key == null) {
            CrashInDebug.with("XmppBuddyLocalDbRepository", "Failed to produce the key. ${buddyEntity.accountIdentifier}, ${buddyEntity.bareJid}")
            return null
        }

        // Null text columns become empty strings. Phones and emails pass through VCard.sortPhones
        // and VCard.sortEmails, so the order of rows in the child tables does not matter.
        val vCard = VCard(
            prefix = buddyEntity.vcardPrefix.orEmpty(),
            givenName = buddyEntity.vcardGivenName.orEmpty(),
            middleName = buddyEntity.vcardMiddleName.orEmpty(),
            familyName = buddyEntity.vcardFamilyName.orEmpty(),
            suffix = buddyEntity.vcardSuffix.orEmpty(),
            formattedName = buddyEntity.vcardFormattedName.orEmpty(),
            organization = buddyEntity.vcardOrganization.orEmpty(),
            phoneList = VCard.sortPhones(phoneEntities.map(::rowToDomainObject)),
            softphone = buddyEntity.vcardSoftphone.orEmpty(),
            emails = VCard.sortEmails(emailEntities.map(::rowToDomainObject)),
            url = buddyEntity.vcardUrl.orEmpty(),
            collab = buddyEntity.vcardCollab.orEmpty(),
            rawAvatar = buddyEntity.vcardAvatar
        )
        // Formatted names, presence and subscription are not persisted. They come back as empty
        // names, Unknown status and None every time, and the caller must supply the real values.
        return XmppBuddy(
            key = key,
            formattedNames = FormattedContactNames(
                nameForDisplay = "",
                nameForDisplayWithSignifiedSortOrder = "",
                nameForSorting = ""
            ),
            presence = BuddyPresence(
                status = EPresenceStatus.Unknown,
                presenceNote = ""
            ),
            displayName = buddyEntity.displayName.orEmpty(),
            group = buddyEntity.group.orEmpty(),
            vCard = vCard,
            avatarIcon = vCard
                .rawAvatar // Use the vcard-owned raw data as the base
                .let(XmppBuddies::decodeAvatar),
            subscription = XmppSubscriptionState.None,
        )
    }

    /**
     * Writes only the key, display name, group and vCard text fields plus the raw avatar. The id
     * is 0L for a new buddy, or the existing row id when updating.
     */
    private fun buddyDomainObjectToRow(
        xmppBuddy: XmppBuddy,
        idForRow: Long
    ): XmppBuddyEntity {
        return XmppBuddyEntity(
            id = idForRow,
            accountIdentifier = xmppBuddy.key.accountIdentifier,
            bareJid = xmppBuddy.key.jid.rawValue,
            displayName = xmppBuddy.displayName,
            group = xmppBuddy.group,
            vcardPrefix = xmppBuddy.vCard.prefix,
            vcardGivenName = xmppBuddy.vCard.givenName,
            vcardMiddleName = xmppBuddy.vCard.middleName,
            vcardFamilyName = xmppBuddy.vCard.familyName,
            vcardSuffix = xmppBuddy.vCard.suffix,
            vcardFormattedName = xmppBuddy.vCard.formattedName,
            vcardOrganization = xmppBuddy.vCard.organization,
            vcardSoftphone = xmppBuddy.vCard.softphone,
            vcardUrl = xmppBuddy.vCard.url,
            vcardCollab = xmppBuddy.vCard.collab,
            vcardAvatar = xmppBuddy.vCard.rawAvatar,
        )
    }

    private fun phoneDomainObjectToRow(
        phone: VCardPhoneNumber,
        idOfBuddy: Long
    ): VCardPhoneEntity {
        // A non-positive buddy id throws instead of creating a phone row attached to no buddy.
        // putBuddy passes either the found row id or the id returned by insert.
        if (idOfBuddy > 0) {
            return VCardPhoneEntity(
                xmppBuddyId = idOfBuddy,
                phoneNumber = phone.number,
                isPreferred = phone.isPreferred,
                typeCell = phone.phoneTypes.contains(VCardPhoneNumber.Type.Cell),
                typeHome = phone.phoneTypes.contains(VCardPhoneNumber.Type.Home),
                typeWork = phone.phoneTypes.contains(VCardPhoneNumber.Type.Work),
                typeVoice = phone.phoneTypes.contains(VCardPhoneNumber.Type.Voice),
                typeFax = phone.phoneTypes.contains(VCardPhoneNumber.Type.Fax),
                typePager = phone.phoneTypes.contains(VCardPhoneNumber.Type.PagerVCard),
                typeVideo = phone.phoneTypes.contains(VCardPhoneNumber.Type.Video),
                typeBbs = phone.phoneTypes.contains(VCardPhoneNumber.Type.Bbs),
                typeModem = phone.phoneTypes.contains(VCardPhoneNumber.Type.Modem),
                typeIsdn = phone.phoneTypes.contains(VCardPhoneNumber.Type.Isdn),
                typePcs = phone.phoneTypes.contains(VCardPhoneNumber.Type.Pcs),
            )
        } else {
            throw RuntimeException("Id must be passed for buddy: $idOfBuddy")
        }
    }

    private fun emailDomainObjectToRow(
        email: VCardEmail,
        idOfBuddy: Long
    ): VCardEmailEntity {
        // Applies the same positive-id rule as phoneDomainObjectToRow, and turns the email type
        // set back into the four flag columns.
        if (idOfBuddy > 0) {
            return VCardEmailEntity(
                emailAddress = email.emailAddress,
                xmppBuddyId = idOfBuddy,
                isPreferred = email.isPreferred,
                typeWork = email.types.contains(VCardEmail.Type.Work),
                typeHome = email.types.contains(VCardEmail.Type.Home),
                typeInternet = email.types.contains(VCardEmail.Type.Internet),
                typeX400 = email.types.contains(VCardEmail.Type.X400),
            )
        } else {
            throw RuntimeException("Id must be passed for buddy: $idOfBuddy")
        }
    }

    override fun getBuddy(
        key: XmppChatParticipantKey
    ): XmppBuddy? {
        localDb.buddyDao().run {
            // The lookup uses the account identifier and the raw bare JID. If no row matches, the
            // method returns null before any child query runs. Otherwise phones and emails are
            // fetched only for this buddy's id.
            val row = getBuddy(
                accountName = key.accountIdentifier,
                bareJid = key.jid.rawValue
            )
                ?: return null
            return rowsToDomainObject(
                buddyEntity = row,
                phoneEntities = localDb.phoneDao().getAllPhonesForBuddy(row.id),
                emailEntities = localDb.emailDao().getAllEmailsForBuddy(row.id)
            )
        }
    }

    override fun putBuddy(xmppBuddy: XmppBuddy) {
        localDb.buddyDao().run {
            // Upserts the buddy. An existing row decides between update and insert, and supplies
            // the id that the child rows need.
            val existingRow =
                getBuddy(
                    accountName = xmppBuddy.key.accountIdentifier,
                    bareJid = xmppBuddy.key.jid.rawValue
                )
            // 0L is a placeholder that is only used when no row exists. It is replaced by the id
            // returned from insert below.
            var buddyId = existingRow?.id ?: 0L

            if (existingRow != null) {
                update(buddyDomainObjectToRow(xmppBuddy, buddyId))
            } else {
                // The id returned by insert is what the phone and email rows are linked to.
                // Without it they would get 0L and phoneDomainObjectToRow would throw.
                buddyId = insert(buddyDomainObjectToRow(xmppBuddy, buddyId))
            }


            // Deleting before inserting replaces the whole phone list. Numbers removed from the
            // vCard disappear, and an empty phoneList leaves the buddy with no phone rows.
            localDb.phoneDao().run {
                deleteForBuddy(buddyId)
                insertAll(
                    xmppBuddy.vCard.phoneList.map { phone ->
                        phoneDomainObjectToRow(phone, buddyId)
                    }
                )
            }
            // Email rows are replaced the same way, so the stored emails always match vCard.emails
            // after the call.
            localDb.emailDao().run {
                deleteForBuddy(buddyId)
                insertAll(
                    xmppBuddy.vCard.emails.map { email ->
                        emailDomainObjectToRow(email, buddyId)
                    }
                )
            }
        }
    }

    /**
     * Empties the email, phone and buddy tables for this user's database, in that order.
     */
    fun deleteAllInAllTables() {
        localDb.emailDao().deleteAllInTable()
        localDb.phoneDao().deleteAllInTable()
        localDb.buddyDao().deleteAllInTable()
    }

    override fun deleteBuddy(buddyKey: XmppChatParticipantKey) {
        localDb.buddyDao().run {
            // buddyId holds the whole row returned by getBuddy, not just a number. Its id is used
            // below to remove the child rows.
            val buddyId =
                getBuddy(
                    accountName = buddyKey.accountIdentifier,
                    bareJid = buddyKey.jid.rawValue
                )
            // An unknown key deletes nothing. When the buddy exists, its row is removed first,
            // then its emails and phones by its id.
            if (buddyId != null) {
                delete(buddyId)
                localDb.emailDao().deleteForBuddy(buddyId.id)
                localDb.phoneDao().deleteForBuddy(buddyId.id)
            }
        }
    }

    override fun deleteBuddies(buddiesToDelete: List<XmppChatParticipantKey>) {
        // Each key triggers its own lookup and delete. A duplicate key finds no row the second
        // time and does nothing.
        for (buddyKey in buddiesToDelete) {
            deleteBuddy(buddyKey)
        }
    }
}
