/*
 * Drives a screen that either adds a new friend or edits an existing one, keeping an editable
 * ViewModel and a baseline FriendDataObject (originFriend). start reads the screen mode from the
 * bundle: add mode builds a blank ViewModel seeded with a phone number, and edit mode loads the
 * friend by key on an io thread and copies it into a ViewModel. The view reads and writes fields
 * through the getters and update methods, all of which require viewModel to be set. Saving
 * validates the data, checks it against originFriend, writes it back through map and sends an add
 * or modify request; the first of a 3-second timer or a friend-list update ends the save flow. The
 * presenter talks to the view only through firePresenterEvent with Events values.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.genband.isDirectoryFriend
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.contacts.EContactEditValidationResult
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class FriendEditPresenter : AbstractPresenter() {

    companion object {
        /**
         * Bundle key whose value must be a serialized ScreenMode; validateBundle casts it without
         * checking.
         */
        val SCREEN_MODE_KEY = "SCREEN_MODE_KEY"
        private const val TAG = "FriendEditPresenter"
        /**
         * Bundle key read by actionAdd, whose value seeds both the nickname and the first phone
         * entry.
         */
        val PHONE_NUMBER = "PHONE_NUMBER"
    }

    /**
     * Disposed before each new load, so only the most recent prepareContact call can deliver a
     * friend.
     */
    protected var mFriendDisposable: Disposable? = null
    /**
     * Set by handleContactChanged or actionAdd; isContentChanged, map and handleSaveContact read
     * it, so reaching them before either has run throws UninitializedPropertyAccessException.
     */
    lateinit var originFriend: FriendDataObject
    /**
     * Stays null until a friend is loaded or created; start relies on that null to decide between
     * dismissing and redrawing.
     */
    var viewModel: FriendEditPresenter.ViewModel? = null
    var mapOfUIState = hashMapOf<String, Any>()
    private var screenMode = ScreenMode.ACTION_ADD
    private var mCurrentState = EStates.INITIAL_STATE
    var title = ""
    /**
     * Holds the save-completion subscription so onUnsubscribe can dispose it.
     */
    private var mSaveFriendDisposable: Disposable? = null

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    /**
     * Read from the graph on every access; callers use !!, so a missing module throws
     * NullPointerException at the call site.
     */
    private val genbandContactModule: GenbandContactModule?
        get() = BriaGraph.genbandContactModule

    /**
     * Each of these getters dereferences viewModel with !!, so calling one before a ViewModel
     * exists throws.
     */
    val givenName: String
        get() = viewModel!!.firstName

    val familyName: String
        get() = viewModel!!.lastName

    val nickName: String?
        get() = viewModel!!.nickName

    val email: String?
        get() = viewModel!!.email

    val presence: Boolean
        get() = viewModel!!.isSubscribeToListenPresenceChanges



    /**
     * A null argument throws here and in updateFamilyName, while nickname and email accept null.
     */
    fun updateGivenName(givenName: String?) {
        viewModel!!.firstName = givenName!!
    }

    fun updateFamilyName(familyName: String?) {
        viewModel!!.lastName = familyName!!
    }

    fun updateNickname(nickName: String?) {
        viewModel!!.nickName = nickName
    }

    fun updateEmail(email: String?) {
        viewModel!!.email = email
    }

    fun updatePresence(value: Boolean) {
        viewModel!!.isSubscribeToListenPresenceChanges = value
    }

    /**
     * createContact runs on the io scheduler and the result arrives on the main thread; an error
     * or an empty result both reach handleContactChanged(null), which aborts the screen.
     */
    fun prepareContact(bundle: Bundle) {
        dispose(mFriendDisposable)
        mFriendDisposable = Maybe.fromCallable { createContact(bundle) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { contact: FriendDataObject? ->
                            handleContactChanged(contact)
                        },
                        {
                            handleContactChanged(null)
                        },
                        {
                            handleContactChanged(null)
                        }
                )
    }

    /**
     * On success, this copies the friend into a fresh ViewModel and keeps the friend itself as the
     * change-detection baseline; a null friend aborts screen creation instead.
     */
    fun handleContactChanged(friend: FriendDataObject?) {
        if (friend != null) {
            originFriend = friend
            // A new list gives the ViewModel its own phones collection, so adding entries to it
            // leaves friend.phones unchanged.
            val phonesToCopy = ArrayList<PhoneNumber>()
            friend.phones.let { phonesToCopy.addAll(it) }
            viewModel = friend.run {
                // A friend whose uniqueIdentifier or type is null throws here.
                ViewModel(uniqueIdentifier!!, type!!, firstName, lastName, nickName, email, isSubscribeToListenPresenceChanges, phonesToCopy)
            }

            firePresenterEvent(Events.UPDATE_PHOTO)
            firePresenterEvent(Events.UPDATE_SCREEN)
        } else {
            Log.e(TAG, "contact is null, go up")
            firePresenterEvent(Events.ABORT_SCREEN_CREATION)
        }
    }

    private fun createContact(bundle: Bundle): FriendDataObject? {
        // A null or empty key yields no contact. Maybe.fromCallable then completes empty, which
        // the subscribe handles as a missing friend.
        val friendKey = bundle.getString("FRIEND_KEY")

        if (friendKey.isNullOrEmpty()) {
            Log.w(TAG, "createContact: is null")
            return null
        }

        // Runs on the io thread, because prepareContact subscribes on Schedulers.io().
        return genbandContactModule!!.fetchFriendByFriendKey(friendKey)
    }

    /**
     * The same PHONE_NUMBER value becomes the nickname and the number of phones[0], the softphone
     * slot; a missing key gives "" for both. originFriend is a fresh object, so change checks
     * compare against its defaults.
     */
    fun actionAdd(bundle: Bundle) {
        this.viewModel = ViewModel(nickName = bundle.getString(PHONE_NUMBER) ?: "")
        viewModel!!.phones[0].number = bundle.getString(PHONE_NUMBER) ?: ""
        originFriend = FriendDataObject()
        firePresenterEvent(Events.UPDATE_SCREEN)
    }

    /**
     * An unchanged personal friend skips saving and goes back to the display screen; a directory
     * friend always goes through validation and saving, even with no edits.
     */
    fun handleSaveContact() {
        if (isContentChanged(viewModel!!) || viewModel!!.isDirectoryFriend()) {
            val validationResult = validateData()
            if (validationResult == EContactEditValidationResult.OK) {
                firePresenterEvent(Events.START_SAVE_FLOW)

                // firstOrError takes whichever comes first, the 3-second tick or a friend-list
                // update, so the success message and dismissal follow at most about 3 seconds
                // later. With no observeOn, the callbacks run on the computation thread when the
                // timer wins.
                val timerOb = Observable.timer(3L, TimeUnit.SECONDS, Schedulers.computation())
                mSaveFriendDisposable = Observable
                        .merge(timerOb, genbandContactModule!!.getFriendListUpdatedObservable())
                        .firstOrError().subscribe ({
                            firePresenterEvent(Events.END_SAVE_FLOW)
                            firePresenterEvent(Events.SHOW_INFO, getString(R.string.tSaveContactSuccessfull))
                            forceDismissContact()
                        }, {
                        })

                // New friends and directory friends are sent with the add call; only an edited
                // personal friend uses modify.
                if (screenMode == ScreenMode.ACTION_ADD || originFriend.isDirectoryFriend()) {
                    genbandContactModule!!.addAddressBookEntry(map(viewModel!!))
                } else {
                    genbandContactModule!!.modifyAddrBookEntry(map(viewModel!!))
                }
            } else {
                firePresenterEvent(Events.SHOW_INFO, getString(getValidationErrorMessage(validationResult)))
            }
        } else {
            firePresenterEvent(Events.CONTACT_DISMISSED_BACK, getContactBundleForDisplayScreen())
        }
    }

    /**
     * In add mode friendKey keeps its default "", so the display bundle carries an empty key.
     */
    private fun getContactBundleForDisplayScreen(): Bundle {
        val friendKey = if (viewModel != null) {
            viewModel!!.friendKey
        } else {
            ""
        }

        return ContactDisplayScreen.bundleForGenbandContact(friendKey)
    }

    /**
     * The checks run in order and the first match wins. For example, an empty nickname together
     * with an empty phones[0] returns NoNickname. The duplicate-nickname lookup runs only in add
     * mode.
     */
    fun validateData(): EContactEditValidationResult {
        if (viewModel!!.nickName.isNullOrEmpty()) {
            return EContactEditValidationResult.NoNickname
        } else if (viewModel!!.phones[0].number.isNullOrEmpty()) {
            return EContactEditValidationResult.UnknownError
        } else if (screenMode == ScreenMode.ACTION_ADD && genbandContactModule!!.alreadyBasicFriendWithNickname(viewModel!!.nickName!!)) {
            return EContactEditValidationResult.ExistingNickName
        }

        return EContactEditValidationResult.OK
    }

    /**
     * Maps each failure to a string resource; OK and any other value fall through to tEmptyString.
     */
    fun getValidationErrorMessage(validation: EContactEditValidationResult): Int {
        var messageToShow: Int

        when (validation) {
            EContactEditValidationResult.ExistingNickName ->
                messageToShow = R.string.tFriendAlreadyExists
            EContactEditValidationResult.UnknownError ->
                messageToShow = R.string.tSaveContactErrorNoSoftphone
            EContactEditValidationResult.NoNickname ->
                messageToShow = R.string.tSaveContactErrorNoNickname
            else ->
                messageToShow = R.string.tEmptyString
        }

        return messageToShow
    }

    /**
     * The back key always asks before discarding in add mode or for a directory friend; otherwise
     * it asks only when isContentChanged reports edits.
     */
    fun handleDismissContactBackKey() {
        if (screenMode == ScreenMode.ACTION_ADD || viewModel!!.isDirectoryFriend() || isContentChanged(viewModel!!)) {
            firePresenterEvent(Events.SHOW_DISCARD_CHANGES_DIALOG)
        } else {
            firePresenterEvent(Events.CONTACT_DISMISSED_BACK, getContactBundleForDisplayScreen())
        }
    }

    /**
     * Called after a successful save: add mode and directory friends leave with
     * CONTACT_DISMISSED_UP, and edited personal friends return to their display screen.
     */
    fun forceDismissContact() {
        if (screenMode == ScreenMode.ACTION_ADD || viewModel!!.isDirectoryFriend()) {
            firePresenterEvent(Events.CONTACT_DISMISSED_UP)
        } else {
            firePresenterEvent(Events.CONTACT_DISMISSED_BACK, getContactBundleForDisplayScreen())
        }
    }

    /**
     * Returns false for a null or empty bundle, or one flagged with KEY_SAVED_STATE, and leaves
     * screenMode as it was. Otherwise it sets screenMode, and the cast throws if SCREEN_MODE_KEY
     * is absent or holds another type.
     */
    private fun validateBundle(savedInstanceState: Bundle?): Boolean {
        if (savedInstanceState == null || savedInstanceState.isEmpty || savedInstanceState.getBoolean("KEY_SAVED_STATE", false)) {
            return false
        } else {
            screenMode = savedInstanceState.getSerializable(SCREEN_MODE_KEY) as ScreenMode
            return true
        }
    }

    /**
     * Example: a bundle flagged with KEY_SAVED_STATE fails validateBundle, so an existing
     * ViewModel is only redrawn and its edits are kept, while a missing ViewModel closes the
     * screen.
     */
    fun start(bundle: Bundle?) {
        if (validateBundle(bundle)) {
            when (screenMode) {
                ScreenMode.ACTION_ADD -> {
                    title = getString(R.string.tAddContact)
                    actionAdd(bundle!!)
                }
                ScreenMode.ACTION_EDIT -> {
                    title = getString(R.string.tContactEditTitle)
                    prepareContact(bundle!!)
                }
            }
        } else if (viewModel == null) {
            firePresenterEvent(Events.CONTACT_DISMISSED_UP)
        } else {
            firePresenterEvent(Events.UPDATE_SCREEN)
        }
    }

    /**
     * Delegates to start, so a configuration bundle follows the same three outcomes.
     */
    fun newConfig(bundle: Bundle?) {
        start(bundle)
    }

    enum class Events : IPresenterEventTypeEnum {
        SHOW_INFO,
        CONTACT_SAVED,
        UPDATE_SCREEN,
        UPDATE_PHOTO,
        CONTACT_DISMISSED_UP,
        CONTACT_DISMISSED_BACK,
        ABORT_SCREEN_CREATION,
        SHOW_DISCARD_CHANGES_DIALOG,
        START_SAVE_FLOW,
        END_SAVE_FLOW,
    }

    /**
     * Disposes the pending save subscription so its timer or update cannot fire events after the
     * view detaches.
     */
    override fun onUnsubscribe() {
        super.onUnsubscribe()
        dispose(mSaveFriendDisposable)
    }

    private enum class EStates {
        INITIAL_STATE,
        DISMISS_DIALOG_UP_KEY
    }

    /**
     * Unlike the back key, the up key asks before discarding only when content changed, and marks
     * the state as an up-key dismissal before showing the dialog.
     */
    fun handleDismissContactUpKey() {
        if (isContentChanged(viewModel!!)) {
            mCurrentState = EStates.DISMISS_DIALOG_UP_KEY
            firePresenterEvent(Events.SHOW_DISCARD_CHANGES_DIALOG)
        } else {
            firePresenterEvent(Events.CONTACT_DISMISSED_UP, getContactBundleForDisplayScreen())
        }
    }

    /**
     * Returns at most one suggestion. With account domain d: "1234" becomes "1234@d", "1234@"
     * becomes "1234@d", an address already at d is returned as is, and an address at another
     * domain gives an empty list.
     */
    fun getSuggestedSoftphones(shortPhone:String): ArrayList<String> {

        val softphones = ArrayList<String>()

        val phoneDomain = ImpsUtils.getDomainFromAddress(shortPhone)
        // first() throws NoSuchElementException when no active SIP account exists.
        val mainAccount = accounts.getAccounts(AccountsFilter.ACTIVE_SIP).first()
        val accountDomain = mainAccount.getStr(EAccountSetting.Domain)
        var phone: String?

        if (!TextUtils.isEmpty(phoneDomain)) {
            if (TextUtils.equals(accountDomain, phoneDomain)) {
                phone = shortPhone
            } else {
                phone = null
            }
        } else {
            // input value is short number?
            if (shortPhone.endsWith("@")) {
                phone = shortPhone + accountDomain
            } else {
                phone = shortPhone + "@" + accountDomain
            }
        }

        if (!TextUtils.isEmpty(phone) && !softphones.contains(phone)) {
            softphones.add(phone!!)
        }

        return softphones
    }

    /**
     * Appends a new entry instead of replacing the existing slot with the same subtype; the
     * subtype values match the ViewModel's default slots, and an unrecognised phoneType adds
     * nothing.
     */
    fun updateFriendPhoneHolder(phoneType: String, newNumber: String) {
        if (phoneType == getString(R.string.tPhoneTypeSoftphone)) {
            viewModel!!.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, newNumber))
        } else if (phoneType == getString(R.string.tPhoneTypeHome)) {
            viewModel!!.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 1, newNumber))
        } else if (phoneType == getString(R.string.tHomeFax)) {
            viewModel!!.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 5, newNumber))
        } else if (phoneType == getString(R.string.tPager)) {
            viewModel!!.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 6, newNumber))
        } else if (phoneType == getString(R.string.tPhoneTypeMobile)) {
            viewModel!!.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 2, newNumber))
        } else if (phoneType == getString(R.string.tPhoneTypeWork)) {
            viewModel!!.phones.add(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 3, newNumber))
        }
    }

    /**
     * Compares the scalar fields first, then each phone pair that shares a subtype. For example, a
     * mobile slot (subtype 2) holding "555" against an original "" returns true.
     */
    fun isContentChanged(viewModel: FriendEditPresenter.ViewModel): Boolean {
        if (originFriend.firstName != viewModel.firstName) {
            return true
        }
        if (originFriend.lastName != viewModel.lastName) {
            return true
        }
        if (originFriend.nickName != viewModel.nickName) {
            return true
        }
        if (originFriend.email != viewModel.email) {
            return true
        }
        if (originFriend.isSubscribeToListenPresenceChanges != viewModel.isSubscribeToListenPresenceChanges) {
            return true
        }
        for (newPhone in viewModel.phones) {
            for (originPhone in originFriend.phones) {
                if (newPhone.subType == originPhone.subType && newPhone.number != originPhone.number) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Mutates and returns originFriend itself, so after this call isContentChanged against the
     * same ViewModel reports no change.
     */
    fun map(viewModel: FriendEditPresenter.ViewModel): FriendDataObject {
        originFriend.uniqueIdentifier = viewModel.friendKey
        originFriend.firstName = viewModel.firstName
        originFriend.lastName = viewModel.lastName
        originFriend.nickName = viewModel.nickName
        originFriend.email = viewModel.email
        originFriend.isSubscribeToListenPresenceChanges = viewModel.isSubscribeToListenPresenceChanges
        originFriend.phones.clear()
        originFriend.phones.addAll(viewModel.phones)
        return originFriend
    }

    /**
     * A directory friend is one whose type is eGab; as a member extension it can only be called
     * inside this presenter.
     */
    fun FriendEditPresenter.ViewModel.isDirectoryFriend(): Boolean {
        return type == FriendDataObject.ContactType.eGab
    }

    /**
     * A new ViewModel defaults to type ePab and six empty phone slots; validateData and actionAdd
     * rely on index 0 being the softphone slot.
     */
    data class ViewModel(
            var friendKey: String = "",
            var type: FriendDataObject.ContactType = FriendDataObject.ContactType.ePab,
            var firstName: String = "",
            var lastName: String = "",
            var nickName: String? = "",
            var email: String? = "",
            var isSubscribeToListenPresenceChanges: Boolean = false,
            // one empty entry per subtype: softphone, home, home fax, pager, mobile, work
            var phones: ArrayList<PhoneNumber> = arrayListOf(
                    PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, ""),
                    PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 1, ""),
                    PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 5, ""),
                    PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 6, ""),
                    PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 2, ""),
                    PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, 3, ""))
    )

    /**
     * Passed through the bundle as a Serializable, which Kotlin enums support.
     */
    enum class ScreenMode {
        ACTION_ADD,
        ACTION_EDIT
    }
}
