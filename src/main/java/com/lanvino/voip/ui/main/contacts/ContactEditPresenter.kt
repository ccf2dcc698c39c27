/*
 * Drives the add/edit contact screen: start() reads the launch Bundle, sets the screen action and
 * contact type, then either builds a new Contact in place or loads one off the main thread and
 * snapshots it as the original. The view edits names and emails directly on the working contact,
 * but phone numbers live in a separate working list. setCurrentPhonesToContact copies that list
 * back into the contact's phones, softphones and sipAddress before any comparison, validation or
 * save. Softphone entries (subtype -999, the value of EPhoneTypes.SOFTPHONE) keep the contact's
 * presence extension and domain in step through changeSoftphone and updatePresenceExtension.
 * Saving validates the data, skips unchanged contacts, asks before overriding an existing buddy,
 * then creates or updates through the contacts API, reporting every outcome to the view as Events.
 */
package com.lanvino.voip.ui.main.contacts

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.FileProvider

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.ContactManager
import com.lanvino.common.controller.contacts.local.data.ContactEmailAddressData
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.controller.license.features.EFeature
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.mdm.MdmUtils
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Utils
import com.lanvino.common.util.Validator
import com.lanvino.voip.R

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.reflect.KFunction1

private const val TAG = "ContactEditPresenter"

/**
 * Keeps per-screen state between calls; most update methods return early while no contact is
 * loaded, so start must run first.
 */
class ContactEditPresenter : AbstractPresenter() {

    companion object {
        /**
         * Holds a serialized ContactType; it is read only when present, so a bundle without it
         * leaves filterType as it was.
         */
        const val KEY_CONTACT_TYPE = "ContactEditPresenter.CONTACT_TYPE"

        /**
         * validateBundle rejects any bundle whose value under this key is null or empty.
         */
        val KEY_SCREEN_ACTION = "SCREEN_ACTION"
        val KEY_ACCOUNT_IDENTIFIER = "KEY_ACCOUNT_IDENTIFIER"
        val KEY_CONTACT_PHONE_NUMBER = "CONTACT_PHONE_NUMBER"
        val KEY_PHONE_TYPE = "PHONE_TYPE"
        val KEY_DISPLAY_NAME = "KEY_DISPLAY_NAME"

        val ACTION_EDIT = "ACTION_EDIT"
        val ACTION_ADD = "ACTION_ADD"

        /**
         * Returns false for a null or blank address without scanning; otherwise true when any
         * buddy key, formatted as an email address, equals the address exactly.
         */
        private fun Iterable<SipBuddy>.sipBuddyExistsFor(extensionWithDomain: String?): Boolean {
            return when {
                extensionWithDomain.isNullOrBlank() -> false
                else -> any { it.key.formattedAsEmailAddress == extensionWithDomain }
            }
        }
    }


    /*
     * Kind of contact the screen adds or edits.
     */
    enum class ContactType {
        CONTACTS, BUDDIES, LDAP, BROADWORKS
    }

    enum class Events : IPresenterEventTypeEnum {
        /**
         * Some events carry a payload: PHONE_ADDED the new PhoneNumber, PHONE_REMOVED the index,
         * SHOW_ERROR/SHOW_INFO a message, and the dismiss and save events a display-screen Bundle
         * that may be null.
         */
        SHOW_ERROR, SHOW_INFO, CONTACT_SAVED, UPDATE_SCREEN, PHONE_ADDED, PHONE_REMOVED, UPDATE_PHONES, UPDATE_EXTENSION_BUTTON, UPDATE_PHOTO, CONTACT_DISMISSED_UP, CONTACT_DISMISSED_BACK, ABORT_SCREEN_CREATION, SHOW_BUDDY_ALREADY_EXISTS_DIALOG, SHOW_DISCARD_CHANGES_DIALOG
    }

    enum class EPhoneTypes(val value: Int) {
        /**
         * The values are the subtype ints stored on PhoneNumber; CUSTOM and SMS both use 0, so a
         * stored 0 alone does not tell them apart.
         */
        SOFTPHONE(-999), HOME(1), WORK(3), MOBILE(2), FAX_HOME(5), FAX_WORK(4), PAGER(6), MAIN(12), OTHER(7), CUSTOM(0), SMS(0);
    }

    /**
     * Records which dismiss path opened the discard dialog so forceDismissContact can fire the
     * matching dismiss event.
     */
    private enum class EStates {
        INITIAL_STATE, DISMISS_DIALOG_UP_KEY, DISMISS_DIALOG_BACK_KEY
    }


    /**
     * Each dependency is a getter, so every access reads the current object from the graph instead
     * of a cached one.
     */
    private val settingsReader: ISettingsReader<ESetting>
            get() = BriaGraph.settings

    private val accountsApi: IAccounts
            get() = BriaGraph.accounts

    private val licenseController
            get() = BriaGraph.licenseController

    private val sipBuddiesApi
            get() = BriaGraph.sipBuddies

    /**
     * A new lookup object is built on each access of this property.
     */
    private val contactByIdFunction: (String) -> Contact?
            get() = ContactEditPresenterContactByIdLookup(BriaGraph)

    private val contactsApi
            get() = BriaGraph.contactsApi

    private val toasterApi
            get() = BriaGraph.toaster

    private val ldapModuleApi
            get() = BriaGraph.ldapModule

    var filterType: ContactType? = null
        private set

    /**
     * Working copy edited in place by the update methods; its phone lists go stale until
     * setCurrentPhonesToContact runs.
     */
    internal var mContact: Contact? = null
    /**
     * Snapshot taken in handleContactChanged and compared by equality in isContactChanged; it
     * stays null for contacts built directly in actionAdd, and a non-empty id here selects update
     * over create.
     */
    private var mOriginalContact: Contact? = null
    private var mSelectedAccount: Account? = null
    private var mScreenAction: String? = null

    /**
     * The list the view addresses by index; it is the source of truth for phones while editing.
     */
    private val mCurrentPhoneNumbers = ArrayList<PhoneNumber>()

    private var mCurrentState = EStates.INITIAL_STATE

    var mapOfUIState: HashMap<String, Any?> = HashMap()

    val isEditMode: Boolean
        get() = ACTION_EDIT == mScreenAction

    val isAddMode: Boolean
        get() = ACTION_ADD == mScreenAction

    /**
     * Writes the working phone list into the contact first so phone edits count; with no original
     * snapshot any loaded contact counts as changed.
     */
    private val isContactChanged: Boolean
        get() {
            setCurrentPhonesToContact()
            return mContact != null && mContact != mOriginalContact
        }

    /**
     * Starts as the add title; start replaces it in edit mode and actionAdd sets it per contact
     * type.
     */
    var title: String = getString(R.string.tAddContact)
        private set

    val givenName: String?
        get() = mContact?.firstName

    val familyName: String?
        get() = mContact?.lastName

    val prefix: String?
        get() = mContact?.prefixName

    val suffix: String?
        get() = mContact?.suffixName

    val middleName: String?
        get() = mContact?.middleName

    val company: String?
        get() = mContact?.company

    val phoneNumbersCount: Int
        get() = mCurrentPhoneNumbers.size

    val presenceExtension: String
        get() = mContact?.getExtensionWithDomain() ?: ""

    /**
     * True only when the IMPS feature is licensed, the global ImPresence setting is on, and at
     * least one IM SIP account has IsIMPresence set.
     */
    val isExtensionVisible: Boolean
        get() {
            if (licenseController.checkFeature(EFeature.IMPS) && settingsReader.getBool(ESetting.ImPresence)) {
                val accountList = imSipAccounts
                for (account in accountList) {
                    if (account.getBool(EAccountSetting.IsIMPresence)) {
                        return true
                    }
                }
            }
            return false
        }

    val imSipAccounts: List<Account>
        get() = accountsApi.getAccounts(ContactEditPresenterImSipAccountFilter)

    val emailAddresses: List<ContactEmailAddressData>
        get() = mContact?.emails ?: ArrayList()

    val isRemovePhotoVisible: Boolean
        get() = mContact?.hasPhoto() == true

    /**
     * The blank entry is returned even when no contact is loaded, but is then attached to nothing;
     * blank entries are removed on save by pruneEmptyEmailAddresses.
     */
    fun addEmailAddress(): ContactEmailAddressData {
        val email = ContactEmailAddressData("")
        mContact?.emails?.add(email)
        return email
    }

    fun remove(emailAddress: ContactEmailAddressData) {
        mContact?.emails?.remove(emailAddress)
    }

    /**
     * Filtering into a separate list first means removal never modifies the list being iterated.
     */
    private fun pruneEmptyEmailAddresses(emails: MutableList<ContactEmailAddressData>) {
        emails.filter {
            it.email.isNullOrBlank()
        }.forEach { emailAddress ->
            emails.remove(emailAddress)
        }
    }

    val extensionList: ArrayList<String>
        get() {
            val deliveries = ArrayList<String>()

            if (mContact == null) return deliveries

            setCurrentPhonesToContact()
            // The sipAddress entry below is appended to the contact's own softphones list; the
            // next setCurrentPhonesToContact clears it again.
            val softphones = mContact!!.softphones

            if (!TextUtils.isEmpty(mContact!!.sipAddress)) {
                val phone = PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, mContact!!.sipAddress!!)
                phone.sipNumberStoredInAndroid = true
                softphones.add(phone)
            }

            for (phone in softphones) {
                // fixExtension blanks numbers that start or end with "@", so "100@" or "@host" are
                // skipped.
                val softphone = fixExtension(phone.number)

                if (TextUtils.isEmpty(softphone)) continue

                if (softphone.contains("@")) {
                    if (isExtensionValid(softphone)) {
                        deliveries.add(softphone)
                    }
                } else {
                    // A selected account restricts suggestions to its domain; otherwise every
                    // enabled SIP account is considered.
                    val accounts: MutableList<Account>?

                    if (mSelectedAccount != null) {
                        accounts = ArrayList()

                        accounts.add(mSelectedAccount!!)
                    } else {
                        accounts = accountsApi.getAccounts(AccountsFilter.ENABLED_SIP)
                    }

                    if (accounts != null && !accounts.isEmpty()) {
                        val domains = HashSet<String?>()

                        for (account in accounts) {
                            if (account.isEnabled
                                    && account.getBool(EAccountSetting.IsIMPresence)
                                    && !TextUtils.isEmpty(account.getStr(EAccountSetting.Domain))
                                    && !domains.contains(account.getStr(EAccountSetting.Domain))
                            ) {
                                domains.add(account.getStr(EAccountSetting.Domain))
                                deliveries.add(String.format("%s@%s", softphone, account.getStr(EAccountSetting.Domain)))
                            }
                        }
                    }
                }
            }

            return deliveries
        }

    /**
     * False when the extension is unchanged from the original, so re-saving an existing buddy
     * never triggers the dialog; otherwise true when another buddy already uses the same
     * extension@domain.
     */
    private val isOverridingBuddy: Boolean
        get() {
            mContact?.let { contact ->
                val equalsNotOverride = with(mOriginalContact?.extension) {
                    TextUtils.equals(this, contact.extension)
                }

                return when {
                    equalsNotOverride -> false
                    sipBuddiesApi.allBuddies.sipBuddyExistsFor(contact.getExtensionWithDomain()) -> true
                    else -> false
                }
            }

            return false
        }

    /**
     * Gallery and camera are turned off in the special build type or when MDM enforces its data
     * leakage policy.
     */
    val isGalleryCameraEnabled: Boolean
        get() = !Utils.Build.isGoodDynamicsBuild(context) && !MdmUtils.isDataLeakagePolicyEnforced()

    /**
     * Disposes the pending contact load and any in-flight saves so their callbacks cannot fire
     * events after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        dispose(mContactDisposable)
        dispose(mCompositeDisposable)
    }

    /**
     * Returns false for null, empty or restored bundles (KEY_SAVED_STATE true), so a recreated
     * screen keeps its current state instead of reloading.
     */
    private fun validateBundle(bundle: Bundle?): Boolean {
        if (bundle == null || bundle.isEmpty || bundle.getBoolean("KEY_SAVED_STATE", false)) {
            return false
        }

        val action = bundle.getString(KEY_SCREEN_ACTION)
        Log.d(TAG, "validateBundle: action: $action")

        return if (!action.isNullOrEmpty()) {

            mScreenAction = action

            if (bundle.containsKey(KEY_CONTACT_TYPE)) {
                filterType = bundle.getSerializable(KEY_CONTACT_TYPE) as ContactType
            }

            // Resets the phone list, account and snapshot for the new session; mContact itself is
            // not cleared here.
            mCurrentPhoneNumbers.clear()
            mSelectedAccount = null
            mOriginalContact = null

            true
        } else false
    }

    /**
     * In edit mode the contact loads asynchronously, so the UPDATE_SCREEN fired here comes before
     * the load and handleContactChanged fires it again once data arrives.
     */
    fun start(bundle: Bundle?) {
        if (validateBundle(bundle)) {
            when {
                isAddMode -> actionAdd(bundle!!)
                isEditMode -> {
                    title = getString(R.string.tContactEditTitle)
                    prepareContact(bundle!!)
                }
            }
        } else if (isAddMode && mContact == null || isEditMode && mOriginalContact == null) {
            firePresenterEvent(Events.CONTACT_DISMISSED_UP)
            return
        }

        firePresenterEvent(Events.UPDATE_SCREEN)
    }

    /**
     * A restored bundle is rejected by validateBundle, so a configuration change keeps the edited
     * state and only refreshes the screen.
     */
    fun newConfig(bundle: Bundle?) {
        start(bundle)
    }

    /**
     * Joins the non-null, non-blank name parts with single spaces, e.g. prefix "Dr", first "Ann",
     * middle "", last "Lee" gives "Dr Ann Lee"; all blank gives "", which validateData rejects as
     * NoName.
     */
    private fun updateDisplayName() {
        mContact?.let { contact ->
            listOf(
                    contact.prefixName,
                    contact.firstName,
                    contact.middleName,
                    contact.lastName,
                    contact.suffixName
            ).filterNotNull().filter { it.isNotBlank() }.joinToString(separator = " ").also {
                contact.displayName = it
            }
        }
    }

    fun updateGivenName(givenName: String?) {
        mContact?.let { contact ->
            contact.firstName = givenName
            updateDisplayName()
        }
    }

    fun updateFamilyName(familyName: String?) {
        mContact?.let { contact ->
            contact.lastName = familyName
            updateDisplayName()
        }
    }

    /**
     * The company is not part of the display name, so no rebuild is needed.
     */
    fun updateCompany(company: String?) {
        mContact?.company = company
    }

    fun updatePrefixName(prefix: String?) {
        mContact?.let { contact ->
            contact.prefixName = prefix
            updateDisplayName()
        }
    }

    fun updateSuffixName(suffix: String) {
        mContact?.let { contact ->
            contact.suffixName = suffix
            updateDisplayName()
        }
    }

    fun updateMiddleName(value: String) {
        mContact?.middleName = value
        updateDisplayName()
    }

    /**
     * changeSoftphone must run before the assignment because it compares the extension against the
     * old number.
     */
    fun updatePhoneNumber(index: Int, newNumber: String?) {
        if (mContact == null) return

        getPhone(index)?.let { phone ->

            if (phone.subType == -999) {
                changeSoftphone(phone.number, newNumber)
            }

            phone.number = newNumber!!

        } ?: Log.e(TAG, "UpdatePhoneNumber, no number found with index $index")
    }

    /**
     * Converting to a non-softphone type is refused when the number is non-empty and not numeric,
     * e.g. "alice@host" cannot become MOBILE; leaving the softphone type clears the extension if
     * it was this number.
     */
    fun updatePhoneType(index: Int, phoneType: EPhoneTypes) {
        if (mContact == null) return

        val phone = getPhone(index)
        if (phone == null) {
            Log.e(TAG, "updatePhoneType, no phoneNumber found with index $index")
            return
        }

        val number = phone.number

        if (phoneType !== EPhoneTypes.SOFTPHONE && !TextUtils.isEmpty(number) && !Validator.isNumeric(number)) {
            firePresenterEvent(Events.SHOW_INFO, getString(R.string.tMessageErrorUpdatePhoneType))
            return
        }

        if (phone.subType == -999 && phoneType !== EPhoneTypes.SOFTPHONE) {
            changeSoftphone(phone.number, null)
        }

        phone.subType = phoneType.value
    }

    /**
     * New rows default to a softphone (-999) when adding a buddy and to MOBILE (2) otherwise.
     */
    fun addPhone(number: String = "", phoneSubType: Int = if (isAddMode && filterType == ContactType.BUDDIES) -999 else 2) {
        val phoneNumber = PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, phoneSubType, number)

        mCurrentPhoneNumbers.add(phoneNumber)
        firePresenterEvent(Events.PHONE_ADDED, phoneNumber)
    }

    /**
     * A softphone row that was the presence extension clears the extension before the row goes.
     */
    fun removePhone(index: Int) {
        getPhone(index)?.let { phone ->
            if (phone.subType == -999)
                changeSoftphone(phone.number, null)
        }

        mCurrentPhoneNumbers.removeAt(index)
        firePresenterEvent(Events.PHONE_REMOVED, index)
    }

    /**
     * Fires SHOW_ERROR for an out-of-range index, so the index-based getters and setters below
     * also surface that error.
     */
    fun getPhone(index: Int): PhoneNumber? {
        return if (index >= 0 && mCurrentPhoneNumbers.size > index) mCurrentPhoneNumbers[index]
        else {
            firePresenterEvent(Events.SHOW_ERROR, getString(R.string.tUnknownError))
            null
        }
    }

    /**
     * @param newNumber
     * if newNumber is null or ends with '@' and extension is equal to oldNumber
     * extension will be cleaned
     * if newNumber is not empty and extension is equal to oldNumber
     * extension will be replaces by newNumber
     * if extension is not equal to oldNumber
     * do nothing
     */
    private fun changeSoftphone(oldNumber: String?, newNumber: String?) {
        mContact?.let { contact ->
            var extension = contact.getExtensionWithDomain()

            if (TextUtils.isEmpty(extension)) {
                return
            }

            // A trailing "@" is stripped first, e.g. "100@" becomes "100", so the split below
            // finds no empty domain.
            if (extension.lastIndexOf("@") == extension.length - 1) {
                extension = extension.trimEnd('@')
            }

            var domain: String? = ""
            if (extension.contains("@")) {
                val tempExtension = extension.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                extension = tempExtension[0]
                domain = tempExtension[1]
            }

            // A domain typed into the new number takes precedence over the contact's current one.
            newNumber?.let {
                if (newNumber.contains("@")) {
                    val tempExtension = newNumber.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (tempExtension.size > 1) {
                        domain = tempExtension[1]
                    }
                }
            }

            // The old number is trimmed and passed through SipAddressUtils.removeDomain so it
            // compares against the bare extension.
            val replacePart = oldNumber?.let {
                SipAddressUtils.removeDomain(oldNumber.trim { it <= ' ' })
            } ?: ""

            // Only an extension equal to the edited number is touched; other softphone edits leave
            // presence alone.
            if (extension == replacePart) {

                if (newNumber == null || newNumber.endsWith("@")) { //case: updatePhoneType
                    contact.domain = ""
                    contact.extension = ""
                } else {
                    contact.domain = domain
                    contact.extension = SipAddressUtils.removeDomain(newNumber.trim { it <= ' ' })
                }

                // Re-parses the new value into extension and domain and notifies the view through
                // UPDATE_EXTENSION_BUTTON.
                updatePresenceExtension(contact.getExtensionWithDomain())

            }
        }
    }

    /**
     * Trims whitespace, then strips every trailing copy of the character, e.g. " 100@@ " gives
     * "100" and "@@" gives "".
     */
    private fun String.trimEnd(character: Char): String {
        val target = trim()
        var targetLen = target.length
        while (target[targetLen - 1] == character) {
            targetLen--
            if (targetLen <= 0) return ""
        }
        return target.substring(0, targetLen).trim()
    }

    /**
     * sets current state of mCurrentPhones to the contact
     */
    private fun setCurrentPhonesToContact() {
        // Rebuilds the contact's lists from the working list: empty numbers and non-phone entries
        // are dropped, a softphone flagged sipNumberStoredInAndroid becomes sipAddress (the last
        // such one wins), other softphones go to softphones, and the rest to phones.
        val contact = mContact ?: return

        contact.phones.clear()
        contact.softphones.clear()
        contact.sipAddress = ""

        mCurrentPhoneNumbers.forEach {
            if (TextUtils.isEmpty(it.number) || it.mainType !== PhoneNumber.MainType.PHONE_NUMBER) {
                return@forEach
            }

            if (it.subType == -999) {
                if (it.sipNumberStoredInAndroid) {
                    contact.sipAddress = it.number
                } else {
                    contact.softphones.add(it)
                }
            } else {
                contact.phones.add(it)
            }
        }
    }

    /**
     * copy phones from mContact.phones and mContact.softphones
     * to mCurrentPhones
     */
    private fun clonePhonesFromContact() {
        // Inverse of setCurrentPhonesToContact: phones come first, then softphones, then
        // sipAddress as a flagged softphone row, so saving maps it back to sipAddress.
        val contact = mContact ?: return

        mCurrentPhoneNumbers.clear()

        contact.phones.forEach { mCurrentPhoneNumbers.add(PhoneNumber(it)) }
        contact.softphones.forEach { mCurrentPhoneNumbers.add(PhoneNumber(it)) }

        if (!TextUtils.isEmpty(contact.sipAddress)) {
            val phone = PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, contact.sipAddress!!)
            phone.sipNumberStoredInAndroid = true
            mCurrentPhoneNumbers.add(phone)
        }
    }

    /**
     * With "@" the value splits into extension and domain, and a buddy account is picked by domain
     * if none is selected; without "@" only the extension changes and the domain stays as it was.
     */
    fun updatePresenceExtension(extension: String?) {
        val contact = mContact ?: return
        val account = mSelectedAccount

        if (!TextUtils.isEmpty(extension)) {
            if (extension!!.contains("@")) {
                val tempExtension = extension.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The split drops trailing empty parts, so "alice@" gives only ["alice"] and the
                // domain is left unchanged.
                if (tempExtension.size >= 1) {
                    contact.extension = tempExtension[0]

                    if (tempExtension.size > 1) {
                        val domain = tempExtension[1]
                        if (!TextUtils.isEmpty(domain)) {
                            contact.domain = domain
                            if (account == null) {
                                // The local account was read before this assignment, so the rest
                                // of this call still sees no selected account.
                                mSelectedAccount = getBestAccount4Buddy(domain)
                            }
                        }
                    }
                }
            } else {
                contact.extension = extension
            }
        } else {
            // For a buddy with a selected account, an empty value falls back to the first
            // softphone in the contact's phones, paired with that account's domain.
            contact.extension = ""
            if (contact.isBuddy && account != null) {
                var softphone: PhoneNumber? = null

                for (phone in contact.phones) {
                    if (phone.mainType === PhoneNumber.MainType.PHONE_NUMBER && phone.subType == -999) {
                        softphone = phone
                        break
                    }
                }

                softphone?.let {
                    contact.domain = account.getStr(EAccountSetting.Domain)
                    contact.extension = softphone.number
                }
            }
        }

        firePresenterEvent(Events.UPDATE_EXTENSION_BUTTON, contact.getExtensionWithDomain())
    }

    /**
     * Order matters: validation errors first, then an unchanged contact dismisses without saving,
     * then a buddy conflict opens the dialog unless the caller passes true after the user
     * confirmed, and only then is the contact saved.
     */
    fun handleSaveContact(overrideBuddy: Boolean) {
        mContact ?: return

        val validation = validateData()

        when {
            validation != EContactEditValidationResult.OK -> firePresenterEvent(Events.SHOW_ERROR, getString(getValidationErrorMessage(validation)))
            !isContactChanged -> firePresenterEvent(Events.CONTACT_DISMISSED_UP, getContactBundleForDisplayScreen())
            !overrideBuddy && isOverridingBuddy -> firePresenterEvent(Events.SHOW_BUDDY_ALREADY_EXISTS_DIALOG)
            else -> saveContactChanges()
        }
    }

    /**
     * Both dismiss paths open the discard dialog when there are changes; forceDismissContact
     * finishes the exit after the user confirms.
     */
    fun handleDismissContactUpKey() {
        when {
            // show discard changes dialog, exit if user confirm
            isContactChanged -> {
        mCurrentState = EStates.DISMISS_DIALOG_UP_KEY
        firePresenterEvent(Events.SHOW_DISCARD_CHANGES_DIALOG)
    }
            else -> firePresenterEvent(Events.CONTACT_DISMISSED_UP, getContactBundleForDisplayScreen())
        }
    }

    fun handleDismissContactBackKey() {
        when {
            // show discard changes dialog, exit if user confirm
            isContactChanged -> {
        mCurrentState = EStates.DISMISS_DIALOG_BACK_KEY
        firePresenterEvent(Events.SHOW_DISCARD_CHANGES_DIALOG)
    }
            else -> firePresenterEvent(Events.CONTACT_DISMISSED_BACK, getContactBundleForDisplayScreen())
        }
    }

    /**
     * In INITIAL_STATE this does nothing; otherwise it resets the state and fires the dismiss
     * event for the key that opened the dialog.
     */
    fun forceDismissContact() {
        if (mCurrentState == EStates.DISMISS_DIALOG_UP_KEY) {
            mCurrentState = EStates.INITIAL_STATE
            firePresenterEvent(Events.CONTACT_DISMISSED_UP, getContactBundleForDisplayScreen())
        } else if (mCurrentState == EStates.DISMISS_DIALOG_BACK_KEY) {
            mCurrentState = EStates.INITIAL_STATE
            firePresenterEvent(Events.CONTACT_DISMISSED_BACK, getContactBundleForDisplayScreen())
        }
    }

    fun getPhoneNumber(index: Int): String = getPhoneNumber(getPhone(index))

    fun getPhoneNumber(phoneNumber: PhoneNumber?): String {
        return phoneNumber?.number ?: ""
    }

    fun getPhoneType(index: Int): String {
        return getPhoneType(getPhone(index))
    }

    fun getPhoneType(phone: PhoneNumber?): String {
        return phone?.getSubTypeString(context) ?: ""
    }

    /**
     * An empty label falls back to the default custom-type string; a softphone row that was the
     * extension clears it first.
     */
    fun setCustomSubTypeLabel(index: Int, customLabel: String?) {
        val phone = getPhone(index)

        if (phone == null) {
            Log.e(TAG, "setCustomSubTypeLabel: no phoneNumber found with index $index")
            return
        }

        if (phone.subType == -999) {
            changeSoftphone(phone.number, null)
        }

        val subTypeLabel = if (TextUtils.isEmpty(customLabel)) {
            getString(R.string.tPhoneTypeCustom)
        } else {
            customLabel
        }

        phone.subType = EPhoneTypes.CUSTOM.value
        phone.setSubTypeLabel(subTypeLabel)
    }

    /**
     * A contact without an id, such as an unsaved new one, yields a null bundle.
     */
    fun getContactBundleForDisplayScreen(): Bundle? {
        val id = mContact?.id ?: ""
        return getContactBundleForDisplayScreen(id)
    }

    private fun getContactBundleForDisplayScreen(contactId: String): Bundle? = when {
        contactId.isEmpty() -> null
        else -> ContactDisplayScreen.bundleForAndroidContact(contactId)
    }

    /**
     * The downsampled bitmap becomes both the shown photo and the photo to write on save; nothing
     * happens if no contact is loaded.
     */
    private fun downsampleCroppedAvatar(croppedAvatarUri: Uri) {
        offloadLightWork {
            val bitmap = downsampleAvatar(context, croppedAvatarUri)

            mContact?.let { contactObj ->
                Log.i(TAG, "Contact photo updated: size = ${bitmap.width}x${bitmap.height}px, ${bitmap.allocationByteCount} bytes")

                contactObj.bitmapPhoto = bitmap
                contactObj.contactPhotoToSave = ContactManager.ContactPhotoToSave.Bitmap(bitmap)

                firePresenterEvent(Events.UPDATE_PHOTO)
            }
        }
    }

    /**
     * BROADWORKS loads asynchronously and reaches handleContactChanged, where a failure aborts the
     * screen; the other types build the contact right here without an original snapshot, so they
     * always count as changed.
     */
    private fun actionAdd(bundle: Bundle) {
        when {
            filterType == ContactType.BROADWORKS -> {
                val contactId = bundle.getString("CONTACT_ID")
                title = getString(R.string.tAddContact)

                // Disposing the previous load keeps a late result from overwriting the new
                // contact.
                dispose(mContactDisposable)
                mContactDisposable = Maybe.fromCallable<Contact>(ContactEditPresenterBwContactLoadTask(contactId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            handleContactChanged(it)
                        }, {
                            handleContactChanged(null)
                        })
            }
            filterType == ContactType.CONTACTS -> {
                title = getString(R.string.tAddContact)

                mContact = Contact(Contact.Type.LOCAL, "").also { contact ->
                    assignDisplayNameToContact(contact, bundle.getString(KEY_DISPLAY_NAME))
                }

                if (bundle.containsKey(KEY_CONTACT_PHONE_NUMBER)) {
                    val phoneNumber = bundle.getString(KEY_CONTACT_PHONE_NUMBER)
                    addPhone(phoneNumber!!, bundle.getInt(KEY_PHONE_TYPE))
                }
            }
            filterType == ContactType.BUDDIES -> {
                title = getString(R.string.tAddBuddy)

                mContact = Contact(Contact.Type.BUDDY, "").also { contact ->
                    assignDisplayNameToContact(contact, bundle.getString(KEY_DISPLAY_NAME))
                    bundle.getString(KEY_ACCOUNT_IDENTIFIER)?.let {
                        if (!it.isNullOrEmpty()) {
                            mSelectedAccount = accountsApi.getAccount(it)
                        }
                    }
                }

                if (bundle.containsKey(KEY_CONTACT_PHONE_NUMBER)) {
                    val phoneNumber = bundle.getString(KEY_CONTACT_PHONE_NUMBER)
                    addPhone(phoneNumber!!, bundle.getInt(KEY_PHONE_TYPE))
                }

                // getInt returns 0 for a missing key, so only an explicit -999 softphone type sets
                // the presence extension.
                if (bundle.getInt(KEY_PHONE_TYPE) == -999) {
                    updatePresenceExtension(bundle.getString(KEY_CONTACT_PHONE_NUMBER))
                }
            }
            filterType == ContactType.LDAP -> {
                title = getString(R.string.tAddContact)
                val contactId = bundle.getString("CONTACT_ID")
                val ldapContactDataObject = ldapModuleApi!!.getContact(contactId ?: "")

                if (ldapContactDataObject != null) {
                    mContact = mapLdapContactToContact(ldapContactDataObject)
                } else {
                    mContact = Contact(Contact.Type.LOCAL, "")
                }

                // LDAP data arrives already in the contact's phone lists, so it is copied into the
                // working list.
                clonePhonesFromContact()
            }
        }
        firePresenterEvent(Events.UPDATE_PHOTO)
    }

    private val mCompositeDisposable = CompositeDisposable()

    private var mContactDisposable: Disposable? = null
    /**
     * The phone from the bundle is added only after the load, because handleContactChanged
     * rebuilds the working list and would drop it otherwise.
     */
    private fun prepareContact(bundle: Bundle) {
        val contactId = bundle.getString("CONTACT_ID", "")

        dispose(mContactDisposable)
        mContactDisposable = Maybe.fromCallable {
            contactByIdFunction(contactId)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                     handleContactChanged(it)

                    if (bundle.containsKey(KEY_CONTACT_PHONE_NUMBER)) {
                        val phoneNumber = bundle.getString(KEY_CONTACT_PHONE_NUMBER)
                        addPhone(phoneNumber!!, bundle.getInt(KEY_PHONE_TYPE))
                    }

                }, {
                    CrashInDebug.with(TAG, it)
                    handleContactChanged(null)

                })

        // This part runs before the load finishes, so updatePresenceExtension acts on whatever
        // mContact holds at that moment and returns early when it is null.
        var accountId: String? = null
        if (filterType === ContactType.BUDDIES) {
            accountId = bundle.getString(KEY_ACCOUNT_IDENTIFIER)
            // Here a missing phone type defaults to -1, which never matches the softphone value.
            if (bundle.getInt(KEY_PHONE_TYPE, -1) == -999) {
                updatePresenceExtension(bundle.getString(KEY_CONTACT_PHONE_NUMBER))
            }
        }

        if (!accountId.isNullOrEmpty())
            mSelectedAccount = accountsApi.getAccount(accountId)
    }

    /**
     * The snapshot is taken after cloning phones, so the original and working contact start equal
     * and isContactChanged reports false until an edit.
     */
    fun handleContactChanged(contact: Contact?) {
        mContact = contact

        if (mContact != null) {
            clonePhonesFromContact()
            mOriginalContact = Contact(mContact!!)
            firePresenterEvent(Events.UPDATE_PHOTO)
            firePresenterEvent(Events.UPDATE_SCREEN)
            logContactData()
        } else {
            Log.e(TAG, "contact is null, go up")
            firePresenterEvent(Events.ABORT_SCREEN_CREATION)
        }
    }

    fun getSuggestedSoftphones(shortPhone: String): ArrayList<String> {
        val downloads = ArrayList<String>()
        val domainInRequest = ImpsUtils.getDomainFromAddress(shortPhone)

        val accounts = accountsApi.getAccounts(AccountsFilter.ACTIVE_SIP)

        for (account in accounts) {
            val domain = account.getStr(EAccountSetting.Domain)
            var suggestedPhone: String? = null

            if (TextUtils.isEmpty(domainInRequest)) {
                suggestedPhone = if (shortPhone.endsWith("@")) {
                    shortPhone + domain
                } else {
                    "$shortPhone@$domain"
                }
            } else if (TextUtils.equals(domain, domainInRequest)) {
                suggestedPhone = shortPhone
            }

            if (!TextUtils.isEmpty(suggestedPhone) && !downloads.contains(suggestedPhone)) {
                downloads.add(suggestedPhone!!)
            }
        }

        return downloads
    }

    /**
     * Among SIP accounts with IM presence on the domain it prefers a primary enabled one, then any
     * enabled one, then any; the loop stops at the first primary enabled match.
     */
    private fun getBestAccount4Buddy(domain: String?): Account? {
        val accounts = accountsApi.getAccounts(AccountsFilter.SIP)

        val imDomainAccounts = ArrayList<Account>()
        val enabledImDomainAccounts = ArrayList<Account>()
        val primaryEnabledImDomainAccounts = ArrayList<Account>()

        for (account in accounts) {
            if (account.getBool(EAccountSetting.IsIMPresence)) {
                if (account.getStr(EAccountSetting.Domain) == domain) {
                    imDomainAccounts.add(account)

                    if (account.isEnabled) {
                        enabledImDomainAccounts.add(account)

                        if (accountsApi.isPrimaryAccount(account)) {
                            primaryEnabledImDomainAccounts.add(account)
                            break
                        }
                    }
                }
            }
        }

        return when {
            !primaryEnabledImDomainAccounts.isEmpty() -> primaryEnabledImDomainAccounts[0]
            !enabledImDomainAccounts.isEmpty() -> enabledImDomainAccounts[0]
            !imDomainAccounts.isEmpty() -> imDomainAccounts[0]
            else -> null
        }
    }

    private fun fixExtension(number: String?): String {
        return when {
            number == null || number.startsWith("@") || number.endsWith("@") -> ""
            else -> number
        }
    }

    /**
     * True when an IM-presence SIP account uses the domain, or when no SIP account uses it; false
     * when matching accounts exist but none has IM presence. An address without a domain compares
     * null against each account's domain.
     */
    private fun isExtensionValid(extension: String): Boolean {
        var domain: String? = null

        if (extension.contains("@")) {
            val tempExtension = extension.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tempExtension.size > 1) {
                domain = tempExtension[1]
            }
        }

        val accounts = accountsApi.getAccounts(AccountsFilter.SIP)
        var result = true

        for (account in accounts) {
            if (TextUtils.equals(account.getStr(EAccountSetting.Domain), domain)) {
                if (account.getBool(EAccountSetting.IsIMPresence)) {
                    return true
                }
                result = false
            }
        }

        return result
    }

    /**
     * An original with a non-empty id selects update, anything else create; the Single emits the
     * saved contact's id, which builds the display-screen bundle.
     */
    private fun saveContactChanges() {

        if (mContact == null) {
            CrashInDebug.with(TAG, "Contact is null.")
            return
        }

        pruneEmptyEmailAddresses(mContact!!.emails)

        val single: Single<String>
        single = if (mOriginalContact != null && mOriginalContact!!.id.isNotEmpty()) {
            contactsApi.updateContact(mContact!!)
        } else {
            contactsApi.createContact(mContact!!)
        }

        mCompositeDisposable.add(single.subscribeOn(Schedulers.io())
                .subscribe({
                    firePresenterEvent(Events.SHOW_INFO, getString(R.string.tSaveContactSuccessfull))
                    firePresenterEvent(Events.CONTACT_SAVED, getContactBundleForDisplayScreen(it))
                }, {
                    Log.d(TAG, "Can't save a contact, error ", it)
                    firePresenterEvent(Events.SHOW_ERROR, getString(R.string.tSaveContactFailed))
                })
        )
    }

    /**
     * Returns the first failing check in this order: name, buddy extension, voicemail-number
     * match, no phone at all, softphone format.
     */
    private fun validateData(): EContactEditValidationResult {
        if (mContact == null) {
            return EContactEditValidationResult.UnknownError
        } else {
            setCurrentPhonesToContact()

            if (TextUtils.isEmpty(mContact!!.displayName)) {
                return EContactEditValidationResult.NoName
            }

            if (mContact!!.isBuddy && mSelectedAccount != null) {
                if (TextUtils.isEmpty(mContact!!.getExtensionWithDomain())) {
                    return EContactEditValidationResult.NoExtension
                }
            }

            val accounts = accountsApi.accounts
            val vmNumbers = ArrayList<String?>()

            for (account in accounts) {
                vmNumbers.add(account.getStr(EAccountSetting.VMNumber) ?: "")
            }

            // Accounts without a voicemail number contribute "", which is filtered out so empty
            // rows never match.
            val filteredNumbers = vmNumbers.filter { it!!.isNotEmpty() }

            if (filteredNumbers.isNotEmpty()) {
                for (phoneNumber in mCurrentPhoneNumbers) {
                    if (filteredNumbers.contains(phoneNumber.number)) {
                        return EContactEditValidationResult.NumberMatchesVm
                    }
                }
            }

            // all() is true on an empty list, so a contact with no rows and no sipAddress fails as
            // NoPhoneNumber.
            mCurrentPhoneNumbers.all { TextUtils.isEmpty(it.number) }.also { isEmpty ->
                if (isEmpty && TextUtils.isEmpty(mContact!!.sipAddress)) {
                    return EContactEditValidationResult.NoPhoneNumber
                }
            }

            // softphones was rebuilt by setCurrentPhonesToContact above, so each non-empty
            // softphone must match user@domain and be a valid user name.
            for (phone in mContact!!.softphones) {
                if (!TextUtils.isEmpty(phone.number)) {
                    if (!Validator.PATTERN_USER_AT_DOMAIN.matcher(phone.number).find()) {
                        return EContactEditValidationResult.NoSoftphoneDomain
                    }
                    if (!Validator.isValidUserName(phone.number)) {
                        return EContactEditValidationResult.SoftphoneNotValid
                    }
                }
            }
        }

        return EContactEditValidationResult.OK
    }

    /**
     * Maps each result to a string resource; any result not listed, such as UnknownError, gets the
     * generic save-failed message.
     */
    private fun getValidationErrorMessage(validation: EContactEditValidationResult): Int {
        return when (validation) {
            EContactEditValidationResult.NoName -> R.string.tSaveContactFailedName
            EContactEditValidationResult.NoExtension -> R.string.tSaveContactFailedExtension
            EContactEditValidationResult.NoPhoneNumber -> R.string.tSaveContactErrorNoPhoneNumber
            EContactEditValidationResult.NoNickname -> R.string.tSaveContactErrorNoNickname
            EContactEditValidationResult.NoSoftphoneDomain -> R.string.tContactEditNoDomainMessage
            EContactEditValidationResult.SoftphoneNotValid -> R.string.tContactEditSoftphoneNotValid
            EContactEditValidationResult.NumberMatchesVm -> R.string.tContactEditNumberMatchesVm
            else -> R.string.tSaveContactFailed
        }
    }

    fun hasSoftPhoneType(): Boolean {
        return settingsReader.getBool(ESetting.HaveSoftphoneType)
    }

    /**
     * Delete tells the save step to remove the stored photo, not just hide it on screen.
     */
    fun removePhoto() {
        mContact?.let { contact ->
            Log.i(TAG, "Contact photo removed")

            contact.bitmapPhoto = null
            contact.photoUri = null
            contact.contactPhotoToSave = ContactManager.ContactPhotoToSave.Delete

            firePresenterEvent(Events.UPDATE_PHOTO)
        }
    }

    fun logContactData() {
        if (mContact == null) {
            Log.d(TAG, "Contact is null!")
            return
        }

        Log.d(TAG, mContact!!.toString())
    }

    fun getContactObj(): Contact? {
        return mContact
    }

    /**
     * A null crop result shows a retry toast and leaves the photo unchanged.
     */
    fun handleCropResult(resultUri: Uri?) {
        resultUri ?: run {
            CrashInDebug.with(TAG, "URI is empty.")

            toasterApi.toastLongWhenInForeground(getString(R.string.tSomethingWrongTryAgain))
            return
        }

        downsampleCroppedAvatar(resultUri)
    }

    val uriForCameraActivity: Uri by lazy {
        val avatarFile = File.createTempFile("BriaTempContactPhoto", ".jpg", context.cacheDir)

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ->
                FileProvider.getUriForFile(context, FileInfo.getFileProviderAuthority(context), avatarFile)
            else -> Uri.fromFile(avatarFile)
        }
    }

    /**
     * Also created once on first access; this one stays a plain file URI.
     */
    val uriForCroppedImage: Uri by lazy {
        val file = File.createTempFile("CROPPED_IMAGE", ".jpg", context.cacheDir)
        Uri.fromFile(file)
    }
}
