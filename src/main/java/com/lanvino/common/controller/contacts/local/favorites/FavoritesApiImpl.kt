/*
 * Keeps a Room table of favorite contacts in step with the device contacts and exposes it for the
 * owner taken from settings. Each contacts change, throttled to at most one per second, runs
 * updateFavoriteBase on the computation scheduler. That pass refreshes names, photos and
 * remembered call numbers, and deletes favorites whose contact no longer resolves. The list reads
 * select rows whose owner is settings.getOwner() or empty, and the Flowables switch to a new query
 * whenever rxSettingsOwner emits. destroy stops the contacts subscription and closes the database,
 * so it must come after every other call.
 */
package com.lanvino.common.controller.contacts.local.favorites

import android.content.Context
import android.text.TextUtils
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.phone.PhoneNumberUtils
import com.lanvino.common.util.rx.RxSettingsOwner
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit

private const val TAG = "FavoritesApiImpl"

class FavoritesApiImpl(
        private val context: Context,
        private val mContactsApi: ContactsApi,
        private val settings: Settings,
        private val rxSettingsOwner: RxSettingsOwner,
        private val getContactById: (contactId: String) -> Contact?
) {

    private val mDatabase = FavoritesDatabase.create(context)

    /**
     * Subscribed in the constructor. throttleFirst passes the first contacts change and drops any
     * others within the next second, so changes at 0 ms, 300 ms and 900 ms cause a single pass; an
     * error ends the subscription after it is reported.
     */
    private val mContactsObserverDisposable = mContactsApi.observable
            .subscribeOn(Schedulers.io())
            .throttleFirst(1, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe(
                    {
                        updateFavoriteBase()
                    },
                    { e ->
                        CrashInDebug.with(TAG, e)
                    }
            )

    /**
     * Checks each favorite of the current owner, and each empty-owner row, against its contact.
     * Changed rows and rows whose contact is gone are collected, then written with one update call
     * and one delete call; either call does nothing when its set is empty.
     */
    private fun updateFavoriteBase() {
        //load all favorites and compare them with the current contacts
        val favoritesToUpdate = mutableSetOf<FavoriteDataItem>()
        val favoritesToDelete = mutableSetOf<FavoriteDataItem>()
        for (i in 0 until getAllFavoritesByCurrentOwner().size) {
            val favoriteItem = getAllFavoritesByCurrentOwner()[i]

            var favoriteContact: Contact? = null
            // A lookup that throws leaves the favorite untouched for this pass.
            try {
                favoriteContact = getContactById(favoriteItem.contactID.toString())
            } catch (e: Exception) {
                CrashInDebug.with(TAG, e)
                continue
            }

            // getContactById found no contact, so the favorite is removed.
            if (favoriteContact == null) {
                favoritesToDelete.add(favoriteItem)
                continue
            }

            val contactName = if (TextUtils.isEmpty(favoriteContact.displayName)) "" else favoriteContact.displayName

            if (!TextUtils.equals(favoriteItem.name, contactName)) {
                favoriteItem.name = contactName!!
                favoritesToUpdate.add(favoriteItem)
            }

            if (!TextUtils.equals(favoriteItem.imageUri, favoriteContact.photoUri)) {
                favoriteItem.imageUri = favoriteContact.photoUri
                favoritesToUpdate.add(favoriteItem)

            }

            // preferred action 0: ask every time
            if (favoriteItem.preferredAction != 0) {
                // The stored address is compared with each of the contact's numbers formatted by
                // PhoneNumberUtils.getFormattedNumber(number, false). If the remembered address is
                // no longer among them, the favorite goes back to action 0 with no address.
                val hasPreferredNumber = favoriteContact.allPhoneNumbers
                        .map { PhoneNumberUtils.getFormattedNumber(it.number, false) }
                        .any { TextUtils.equals(favoriteItem.preferredAddress, it) }
                if (!hasPreferredNumber) {//number was changed or deleted
                    favoriteItem.preferredAction = 0
                    favoriteItem.preferredAddress = null
                    favoritesToUpdate.add(favoriteItem)
                }
            }
        }

        updateFavorites(favoritesToUpdate.toTypedArray())
        removeFavorites(favoritesToDelete.toTypedArray())
    }


    /**
     * DAO main part
     */


    fun getAllFavoritesByCurrentOwner() =
            mDatabase.getDao()
                    .getAllFavoritesByOwnerAndEmptyOwner(settings.getOwner())

    /**
     * Matches the owner exactly, so rows with an empty owner are not found here, unlike the list
     * queries.
     */
    fun getFavoriteItemByCurrentOwner(contactID: Int) =
            mDatabase.getDao()
                    .getByContactIdAndOwner(
                            contactID = contactID,
                            owner = settings.getOwner()
                    )

    /** Emits whenever favorites list changes, see [FavoritesDao.getAllFavoritesByOwnerAndEmptyOwner]  */
    fun getAllFavoritesByCurrentOwnerFlowable() =
            rxSettingsOwner.behaviorObservable
                    .toFlowable(BackpressureStrategy.LATEST)
                    .switchMap {
                        // Each new owner value cancels the previous owner's query and subscribes
                        // to the new one.
                        mDatabase.getDao()
                                .getAllFavoritesByOwnerAndEmptyOwnerFlowable(it)
                    }


    //main DAO part
    fun addFavorite(favorite: FavoriteDataItem) {
        mDatabase.getDao().insert(favorite)
    }

    fun addFavorites(favorites: List<FavoriteDataItem>): Boolean {
        if (favorites.isEmpty()) return false
        val insertedIds = mDatabase.getDao()
                .insert(favorites.toList())
        // True only when one non-negative row id came back for each item.
        return insertedIds.size == favorites.size && insertedIds.all { it >= 0 }
    }

    fun updateFavorite(favorite: FavoriteDataItem) =
            mDatabase.getDao().update(favorite) == 1

    fun updateFavorites(favorites: Array<FavoriteDataItem>): Boolean {
        if (favorites.isEmpty()) return false
        // Room returns the number of rows matched, so this is true only when every item was
        // updated.
        return mDatabase.getDao().update(favorites.toList()) == favorites.size
    }

    fun removeFavorite(favorite: FavoriteDataItem) =
            mDatabase.getDao().delete(favorite) == 1

    /**
     * Returns false when the current owner has no exact-owner row for this contact.
     */
    fun removeFavorite(contactId: Int): Boolean {
        val favoriteToRemove = getFavoriteItemByCurrentOwner(contactId)
        return if (favoriteToRemove != null) {
            removeFavorite(favoriteToRemove)
        } else {
            false
        }
    }

    fun removeFavorites(favorites: Array<FavoriteDataItem>): Boolean {
        if (favorites.isEmpty()) return false
        return mDatabase.getDao().delete(favorites.toList()) == favorites.size
    }

    fun clearAllFavorites(): Boolean {
        // Deletes the current owner's rows and the empty-owner rows alike, and reports true
        // whatever was deleted.
        mDatabase.getDao().delete(getAllFavoritesByCurrentOwner())
        return true
    }

    fun isContactFavoriteByCurrentOwner(contactId: Int): Boolean =
            getFavoriteItemByCurrentOwner(contactId) != null

    /**
     * DAO main part end
     */


    fun destroy() {
        // Disposed before the database is closed, so no new sync pass starts against a closed
        // database.
        mContactsObserverDisposable?.dispose()
        try {
            mDatabase.close()
        } catch (e: IOException) {
            Log.w(TAG, "", e)
        }

    }

    class FavoritePhoneNumber(val label: String, val formattedNumber: String)

    fun loadPhoneNumbersBlocking(favorite: FavoriteDataItem): List<FavoritePhoneNumber> {
        return try {
            // Returns an empty list when the contact is gone or any step throws, and skips blank
            // numbers. The formatting matches the comparison in updateFavoriteBase, so a
            // remembered number taken from this list stays valid while the contact still has it.
            val mobileContact: Contact = getContactById(favorite.contactID.toString()) ?: return emptyList()
            mobileContact.allPhoneNumbers
                    .filter { !it.number.isNullOrBlank() }
                    .map {
                        FavoritePhoneNumber(
                                label = it.getCombinedNumberLabel(context),
                                formattedNumber = PhoneNumberUtils.getFormattedNumber(it.number, false)
                        )
                    }
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
            emptyList()
        }
    }


    /**
     * Saves the choice through updateFavorite. When rememberChoice is false the number argument is
     * ignored and the stored address is cleared.
     */
    fun updateFavoriteCallChoice(favorite: FavoriteDataItem, number: String?, rememberChoice: Boolean) {
        // preferred action 1: always call the remembered number, 0: ask every time
        if (rememberChoice) {
            favorite.preferredAction = 1
            favorite.preferredAddress = number
        } else {
            favorite.preferredAction = 0
            favorite.preferredAddress = null
        }
        updateFavorite(favorite)
    }

    fun trackAllChanges(): Flowable<GenericSignal> = mDatabase.getDao()
            .trackAllChanges()
            .map {
                // The count is dropped; only the fact that Room re-ran the query is passed on.
                GenericSignal
            }

    fun trackCurrentFavorites(): Flowable<Set<Int>> {
        return rxSettingsOwner.behaviorObservable
                .toFlowable(BackpressureStrategy.LATEST)
                .switchMap {
                    mDatabase.getDao()
                            .getContactIds(it)
                }
                .map {
                    it.toSet()
                }
    }
}
