/*
 * Builds the read-only contact detail screen state and turns its button presses into calls,
 * messages, edits and deletions. A caller passes a Bundle holding a ContactKind and an id to
 * handleBundle. getViewModel switches to the loader for that kind. Each loader merges change
 * streams with a name-formatter stream and re-reads the contact on every emission. One of the four
 * map overloads then turns the contact into a ViewModel whose visibility flags and action lambdas
 * drive the view. The lambdas call back into the private helpers, which pick accounts, check
 * permissions or connectivity, and report results through firePresenterEvent.
 */
package com.lanvino.voip.ui.main.contacts

import android.Manifest
import android.os.Bundle
import androidx.annotation.DrawableRes
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter.ACTIVE_SIP
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter.DOMAIN
import com.lanvino.common.controller.accounts.core.filters.AndFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState.Registered
import com.lanvino.common.controller.accounts.helpers.ProvisioningDialPlan
import com.lanvino.common.controller.contacts.CommonNameFormatter
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.bw.BWContactDataObject
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.genband.GenbandNameFormatter
import com.lanvino.common.controller.contacts.genband.isBasicFriend
import com.lanvino.common.controller.contacts.genband.isDirectoryFriend
import com.lanvino.common.controller.contacts.ldap.LdapContactDataObject
import com.lanvino.common.controller.contacts.ldap.LdapContactNameFormatter
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.ContactNameFormatter
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.contacts.local.data.PhoneNumber.MainType.PHONE_NUMBER
import com.lanvino.common.controller.contacts.local.favorites.FavoriteDataItem
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.Server
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.phone.IPhoneCtrlEvents
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiAdapter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.EAccountSetting.Domain
import com.lanvino.common.controller.settings.EAccountSetting.IsIMPresence
import com.lanvino.common.controller.settings.EAccountSetting.IsSMS
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.branding.EAccountType.Sip
import com.lanvino.common.controller.settings.branding.EAccountType.SmsApi
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.rx.combineLatest
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.ui.Avatar
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Validator
import com.lanvino.common.util.genband.FriendUtils
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.genband.FriendEditPresenter
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.reflect.KFunction1

/**
 * Log tag shared by every log and CrashInDebug call in the presenter.
 */
private const val TAG = "ContactDisplayPresenter"

/**
 * Registers a calls listener between onCreate and onDestroy. handleBundle should run before
 * getViewModel is subscribed, because the bundle stream starts with an empty Bundle that load
 * treats as a request to go back.
 */
class ContactDisplayPresenter : AbstractPresenter() {

    /**
     * Events the view reacts to. Most carry a Bundle or a message string passed as the second
     * firePresenterEvent argument.
     */
    enum class Events : IPresenterEventTypeEnum {
        /**
         * Short toast-style message. Only used when a number labelled as SMS has no SMS-capable
         * account.
         */
        SHOW_INFO_SHORT,
        /**
         * Long message. Used for delete results, offline or duplicate friend errors, missing
         * accounts and call errors.
         */
        SHOW_INFO_LONG,
        /**
         * Asks the view to show the account/number picker. The Bundle carries
         * KEY_SELECTED_ACCOUNT, KEY_CONTACT_NAME and KEY_PHONE_NUMBER.
         */
        PHONE_SELECT,
        /**
         * Opens a chat. The Bundle carries CONVERSATION_TYPE and a BUDDY_IDS string list with a
         * single key.
         */
        SHOW_IM_CONVERSATION,
        /**
         * Opens the dialer with KEY_DIAL_NUMBER filled with the raw, untransformed number.
         */
        SHOW_DIALER,
        /**
         * Opens ContactEditPresenter, either editing an existing contact or adding an LDAP or BW
         * entry.
         */
        GO_TO_CLASSIC_EDIT,
        /**
         * Opens FriendEditPresenter keyed by FRIEND_KEY.
         */
        GO_TO_GENBAND_FRIEND_EDIT,
        /**
         * Closes the screen. Fired when the bundle is empty or when a loader cannot find its
         * contact.
         */
        GO_UP,
        /**
         * Fired only when the last active call ends.
         */
        CALL_ENDED
    }

    /**
     * Selects which loader load uses. It is stored as a Serializable under KEY_CONTACT_KIND, so
     * the bundle must hold one of these values or the cast in load fails.
     */
    enum class ContactKind {
        AndroidContact,
        Ldap,
        Broadworks,
        Genband,
    }

    /**
     * Immutable screen state. Each *Visible flag pairs with an action lambda, and actions that are
     * never shown get a named no-op. Because it is a data class, equality includes the lambdas,
     * which compare by identity.
     */
    data class ViewModel(
        val subtitle: String,
        val toggleFavoriteVisible: Boolean,
        @DrawableRes val toggleFavoriteIcon: Int,
        val toggleFavoriteAction: () -> Unit,
        val addToNativeAddressBookVisible: Boolean,
        val addToNativeAddressBookAction: () -> Unit,
        val editVisible: Boolean,
        val editAction: () -> Unit,
        val deleteVisible: Boolean,
        val deleteAction: () -> Unit,
        val avatar: Avatar,
        val presenceVisible: Boolean,
        @DrawableRes val presenceIcon: Int,
        val presenceContentDescription: String,
        val name: String,
        val company: String,
        val addAsFriendVisible: Boolean,
        val addAsFriendAction: () -> Unit,
        val sendIMVisible: Boolean,
        val sendIMAction: () -> Unit,
        val phones: List<PhoneNumberHolder>,
        val emailAddresses: List<String>,
    ) {
        /**
         * Derived from name, so an empty formatted name hides the name row.
         */
        val nameVisible get() = name.isNotEmpty()
        /**
         * The company row is hidden for every kind except Android contacts with a company and LDAP
         * contacts with a non-empty department.
         */
        val companyVisible get() = company.isNotEmpty()

        /**
         * The screen title always mirrors the formatted name rather than the subtitle.
         */
        val title: String get() = name

        /**
         * Holds the shared blank state.
         */
        companion object {
            /**
             * Returned when a contact is missing or a friend has no type. It is a single instance,
             * so repeated emissions of it are equal and distinctUntilChanged drops them.
             */
            val empty = ViewModel(
                subtitle = "",
                toggleFavoriteVisible = false,
                toggleFavoriteIcon = 0,
                toggleFavoriteAction = ContactDisplayPresenterEmptyToggleFavoriteNoOp,
                addToNativeAddressBookVisible = false,
                addToNativeAddressBookAction = ContactDisplayPresenterEmptyAddToAddressBookNoOp,
                editVisible = false,
                editAction = ContactDisplayPresenterEmptyEditNoOp,
                deleteVisible = false,
                deleteAction = ContactDisplayPresenterEmptyDeleteNoOp,
                avatar = Avatar.None,
                presenceVisible = false,
                presenceIcon = 0,
                presenceContentDescription = "",
                name = "",
                company = "",
                addAsFriendVisible = false,
                addAsFriendAction = ContactDisplayPresenterEmptyAddAsFriendNoOp,
                sendIMVisible = false,
                sendIMAction = ContactDisplayPresenterEmptySendImNoOp,
                phones = emptyList(),
                emailAddresses = emptyList()
            )
        }
    }

    /**
     * Bundle keys read by load and also reused when building edit bundles for
     * ContactEditPresenter.
     */
    companion object {
        /**
         * Holds the Android contact id, LDAP nickName, BW empty string or friend key, depending on
         * the kind.
         */
        const val KEY_CONTACT_ID = "CONTACT_ID"
        /**
         * Its presence is what handleBundle checks before forwarding a bundle.
         */
        const val KEY_CONTACT_KIND = "CONTACT_KIND"
    }

    /**
     * Every dependency below is a getter into the shared graph, so each access reads the graph's
     * current value instead of caching it at construction.
     */
    private val settings get() = BriaGraph.settings
    private val accounts: IAccounts get() = BriaGraph.accounts
    private val contactsApi get() = BriaGraph.contactsApi
    /**
     * A new wrapper is built on each access. callDecisionHandler reads it twice per call decision.
     */
    private val canUseVideoWithAccount: (Account) -> Boolean
        get() = ContactDisplayPresenterCanUseVideoWithAccount(BriaGraph)
    private val phoneCtrl get() = BriaGraph.phoneCtrl
    private val sipBuddies get() = BriaGraph.sipBuddies
    /**
     * Looked up again inside every Android-contact emission so edits and deletions are seen.
     */
    private val getContactById: (String) -> Contact?
        get() = ContactDisplayPresenterContactByIdLookup(BriaGraph)
    private val favoritesApi get() = BriaGraph.favoritesApi
    private val ldapModule get() = BriaGraph.ldapModule
    /**
     * Nullable. loadBroadworksContact dereferences it with !!, so that kind is only valid while
     * the module exists.
     */
    private val broadWorksModule get() = BriaGraph.broadWorksModule
    private val androidContactsChangeNotifier get() = BriaGraph.androidContactsChangeNotifier
    private val ownPresenceManager get() = BriaGraph.ownPresenceManager
    private val networkStateReceiver get() = BriaGraph.networkStateReceiver
    /**
     * Nullable. The friend loader and friend actions dereference it with !!, except the lookup
     * inside the map lambda, which uses ?. and then falls into the not-found branch.
     */
    private val genbandContactModule get() = BriaGraph.genbandContactModule
    private val commonNameFormatterHolder get() = BriaGraph.commonNameFormatterHolder
    private val contactNameFormatterHolder get() = BriaGraph.contactNameFormatterHolder
    private val genbandAddressBookEntryNameFormatterHolder get() = BriaGraph.genbandNameFormatterHolder
    private val ldapContactNameFormatterHolder get() = BriaGraph.ldapContactNameFormatterHolder
    /**
     * When push-to-talk is enabled, the favorite toggle is hidden for Android contacts.
     */
    private val pushToTalk get() = BriaGraph.pushToTalk

    /**
     * Seeded with an empty Bundle and replays its latest value to new subscribers. toSerialized
     * allows handleBundle to push from any thread.
     */
    private val bundleProcessor = BehaviorProcessor.createDefault(Bundle()).toSerialized()

    /**
     * Set to true by handleBundle and back to false after each debounced view model, so the view
     * can show a spinner between bundle and first result.
     */
    val isLoadingProcessor = BehaviorProcessor.create<Boolean>().toSerialized()

    /**
     * Produces the view model stream on the computation scheduler. switchMap drops the previous
     * loader whenever a new bundle arrives. distinctUntilChanged suppresses equal states, and
     * debounce keeps only the last state of any 100 ms burst. For example, a contact change and a
     * favorites change 50 ms apart reach the view as one emission.
     */
    fun getViewModel(): Flowable<ViewModel> {
        return bundleProcessor
            .observeOn(Schedulers.computation())
            .switchMap(::load)
            .distinctUntilChanged()
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .doOnNext {
                // Runs after debounce, so loading ends only when a state is actually delivered.
                // Loaders that emit nothing leave the flag true.
                isLoadingProcessor.onNext(false)
            }
    }

    /**
     * Starts listening for call endings so CALL_ENDED can be forwarded while the screen exists.
     */
    override fun onCreate() {
        super.onCreate()
        // Paired with removeListener in onDestroy. The listener object is the same instance in
        // both calls, so removal matches.
        phoneCtrl.callsApi.addListener(mCallsApiListener)
    }

    override fun onDestroy() {
        // Unregisters before the base teardown so no callback fires into a destroyed presenter.
        phoneCtrl.callsApi.removeListener(mCallsApiListener)
        super.onDestroy()
    }

    /**
     * Null bundles and bundles without a kind are ignored entirely. The stream keeps its previous
     * bundle and the loading flag is left unchanged.
     */
    fun handleBundle(bundle: Bundle?) {
        if (bundle != null && bundle.containsKey(KEY_CONTACT_KIND)) {
            // Set before pushing the bundle so the spinner is up before the switchMap starts the
            // new loader.
            isLoadingProcessor.onNext(true)
            bundleProcessor.onNext(bundle)
        }
    }

    /**
     * Dispatches on the contact kind. The only empty bundle that can reach here is the initial
     * seed, because handleBundle forwards only bundles with a kind.
     */
    private fun load(bundle: Bundle): Flowable<ViewModel> {
        if (bundle.isEmpty) {
            // Seen when getViewModel is subscribed before handleBundle has supplied a real bundle.
            Log.e(TAG, "Bundle is empty - GO_UP")
            firePresenterEvent(Events.GO_UP)
            // Completing empty emits no state, so the loading flag stays as it was.
            return Flowable.empty()
        } else {
            // The cast throws if the stored value is not a ContactKind.
            val kind = bundle.getSerializable(KEY_CONTACT_KIND) as ContactKind
            // A missing id becomes the empty string and is passed on to the loader unchanged.
            val contactId = bundle.getString(KEY_CONTACT_ID, "")
            // Exhaustive over ContactKind, so adding a kind forces a new branch here.
            return when (kind) {
                ContactKind.AndroidContact -> loadAndroidContact(contactId)
                ContactKind.Ldap -> loadLdapContact(contactId)
                ContactKind.Broadworks -> loadBroadworksContact(contactId)
                ContactKind.Genband -> loadGenbandContact(contactId)
            }
        }
    }

    /**
     * Android contacts are re-read whenever the change notifier, the name formatter, the SIP buddy
     * list or the favorites set emits.
     */
    private fun loadAndroidContact(contactId: String): Flowable<ViewModel> {
        // Change bursts are debounced by 200 ms. startWith supplies an initial signal so the
        // combination can emit before any real change happens.
        val flowable = androidContactsChangeNotifier
            .flowable
            .debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation())
            .startWith(GenericSignal)
        // Favorites are not destructured, but their emissions still trigger a remap, which
        // re-evaluates isFavorite and flips the toggle icon.
        return combineLatest(
            flowable,
            contactNameFormatterHolder.flowable,
            sipBuddies.buddiesFlowable,
            favoritesApi.trackCurrentFavorites()
        )
            .observeOn(Schedulers.computation())
            .map { (_, formatter, allBuddies) ->
                val contact = getContactById(contactId)
                // Logs the name before the null check. A missing contact logs null here and is
                // reported next.
                Log.d(TAG, "onNext: contact name: " + contact?.displayName)
                // A deleted contact lands here on the next notifier emission, which closes the
                // screen after a delete.
                if (contact == null) {
                    Log.e(TAG, "Android contact not found for $contactId")
                    // The event is fired from inside the map operator, and the empty state is
                    // still emitted downstream.
                    firePresenterEvent(Events.GO_UP)
                    ViewModel.empty
                } else {
                    // Uses the overload for local contacts, which also needs the buddy list for
                    // presence and IM.
                    map(contact, formatter, allBuddies)
                }
            }
    }

    /**
     * BW contacts are mapped again only when the common name formatter changes; no contact-change
     * stream is combined in.
     */
    private fun loadBroadworksContact(contactId: String): Flowable<ViewModel> {
        return commonNameFormatterHolder
            .commonNameFormatter
            .toFlowable(BackpressureStrategy.LATEST)
            .observeOn(Schedulers.computation())
            .map { nameFormatter ->
                val contact = broadWorksModule!!.getBWContactByID(contactId)
                // A null result closes the screen and emits the blank state.
                if (contact == null) {
                    Log.e(TAG, "Broadworks contact not found for $contactId")
                    firePresenterEvent(Events.GO_UP)
                    ViewModel.empty
                } else {
                    // Uses the BW overload, which builds the name from first and last name only.
                    map(contact, nameFormatter)
                }
            }
    }

    /**
     * LDAP contacts are re-read only when the LDAP name formatter emits.
     */
    private fun loadLdapContact(contactId: String): Flowable<ViewModel> {
        return ldapContactNameFormatterHolder
            .getFlowable()
            .observeOn(Schedulers.computation())
            .map { nameFormatter ->
                val contact = ldapModule!!.getContact(contactId)
                // Lookup is by the id passed in the bundle, which the LDAP edit and add paths set
                // to the contact's nickName.
                if (contact == null) {
                    Log.e(TAG, "LDAP contact not found for $contactId")
                    firePresenterEvent(Events.GO_UP)
                    ViewModel.empty
                } else {
                    // Uses the LDAP overload, which ignores presence and favorites.
                    map(contact, nameFormatter)
                }
            }
    }

    /**
     * The bundle id here is a friend key, not a contact id. It is re-resolved each time the friend
     * list changes.
     */
    private fun loadGenbandContact(friendKey: String): Flowable<ViewModel> {
        // startWith gives combineLatest an initial value so the screen renders without waiting for
        // a list update.
        val flowable = genbandContactModule!!.getFriendListUpdatedObservable()
            .toFlowable(BackpressureStrategy.LATEST)
            .startWith(GenericSignal)
        // Flowables.combineLatest emits a Pair once both sources have emitted. The first element
        // is only a trigger and is ignored.
        return Flowables.combineLatest(flowable, genbandAddressBookEntryNameFormatterHolder.flowable)
            .observeOn(Schedulers.computation())
            .map { (_, nameFormatter) ->
                val friend = genbandContactModule?.fetchFriendByFriendKey(friendKey)
                // Covers both a missing module (through ?.) and a friend removed from the list,
                // for example after handleDeleteGenbandFriend.
                if (friend == null) {
                    Log.e(TAG, "Could not find friend for $friendKey")
                    firePresenterEvent(Events.GO_UP)
                    ViewModel.empty
                } else {
                    // Uses the friend overload, which may itself return the blank state when the
                    // friend has no type.
                    map(friend, nameFormatter)
                }
            }
    }

    /**
     * Builds the state for a local contact. It joins favorites by numeric id and joins SIP buddies
     * by contact id for presence, note and IM.
     */
    fun map(contact: Contact, contactNameFormatter: ContactNameFormatter, allBuddies: Collection<SipBuddy>): ViewModel {
        // Formatted once and reused for the title and for the favorite entry.
        val displayName = contactNameFormatter.formatNameForDisplay(contact).toString()

        // Favorites use an Int id. An empty id becomes -1 and "42" becomes 42; a non-numeric id
        // makes toInt throw NumberFormatException.
        val intId = contact.id.takeIf(String::isEmpty)?.let { -1 } ?: contact.id.toInt()
        val isFavorite = favoritesApi.isContactFavoriteByCurrentOwner(intId)
        // Stores the current owner, display name and photo so the favorites list can show the
        // contact without reloading it.
        val addFavoriteAction: () -> Unit = {
            val favoriteDataItem =
                FavoriteDataItem(intId, settings.owner, displayName, null, 0, contact.photoUri)
            favoritesApi.addFavorite(favoriteDataItem)
        }
        val removeFavoriteAction: () -> Unit =
            { favoritesApi.removeFavorite(intId) }
        // Only the first buddy whose contact id matches is used. No match disables presence and
        // IM.
        val buddy = allBuddies.firstOrNull { it.contact.id == contact.id }

        // Passed to getNumber so displayed numbers follow the ShowUriDomain setting while
        // fullNumber keeps the stored value.
        val showUriDomain = settings.getBool(ESetting.ShowUriDomain)
        val fullPresenceNote = buddy?.presence?.getPresenceNote(context) ?: ""
        // Actions capture this contact instance, so they act on the state that was rendered.
        val editAction = { edit(contact) }
        val deleteAction = { deleteContact(contact.id) }
        // The favorite toggle needs at least one phone number. Edit and delete are always offered
        // for local contacts.
        return ViewModel(
            toggleFavoriteVisible = !pushToTalk.isEnabled && contact.allPhoneNumbers.isNotEmpty(),
            toggleFavoriteIcon = if (isFavorite) R.drawable.btn_favorite_selected else R.drawable.btn_favorite_unselected,
            toggleFavoriteAction = if (isFavorite) removeFavoriteAction else addFavoriteAction,
            avatar = contact.avatarObj,
            presenceVisible = buddy?.presence != null,
            presenceIcon = buddy?.presence?.status?.iconResourceId ?: 0,
            presenceContentDescription = buddy?.presence?.status?.getString(context) ?: "",
            subtitle = fullPresenceNote,
            company = contact.company ?: "",
            addAsFriendVisible = false,
            addAsFriendAction = ContactDisplayPresenterContactAddAsFriendNoOp,
            sendIMVisible = buddy != null,
            sendIMAction = { if (buddy != null) sendIm(buddy) },
            phones = contact
                .allPhoneNumbers
                .map { PhoneNumberHolder().apply {
                    // Keeps the original PhoneNumber so phoneSelected can read its type, label and
                    // raw number.
                    phoneNumber = it
                    // Subtype label shown beside the number.
                    type = it.getSubTypeString(context)
                    // Entries whose displayed number is empty are filtered out right after this
                    // mapping.
                    number =  it.getNumber(showUriDomain)
                    // Raw stored number, kept whatever ShowUriDomain is set to.
                    fullNumber = it.number
                } }
                .filter { it.number.isNotEmpty() },
            emailAddresses = contact
                .emails
                .mapNotNull { it.email }
                .filter { it.isNotEmpty() },
            addToNativeAddressBookVisible = false,
            addToNativeAddressBookAction = ContactDisplayPresenterContactAddToAddressBookNoOp,
            editVisible = true,
            editAction = editAction,
            deleteVisible = true,
            deleteAction = deleteAction,
            name = displayName
        )
    }

    /**
     * Builds the state for an LDAP entry. The jabber id decides whether IM is offered, and adding
     * to the native address book is the only write action.
     */
    fun map(contact: LdapContactDataObject, ldapContactNameFormatter: LdapContactNameFormatter): ViewModel {
        // An empty jabber id hides Send IM, and the action checks it again before opening a chat.
        val workJid = contact.jabber
        // editAction is wired but editVisible is false, so the view never shows it.
        return ViewModel(
            toggleFavoriteVisible = false,
            toggleFavoriteIcon = 0,
            toggleFavoriteAction = ContactDisplayPresenterLdapToggleFavoriteNoOp,
            avatar = Avatar.None,
            name = ldapContactNameFormatter.formatNameForDisplay(contact).toString(),
            subtitle = "",
            company = contact.department,
            presenceVisible = false,
            presenceIcon = 0,
            presenceContentDescription = "",
            addAsFriendVisible = false,
            addAsFriendAction = ContactDisplayPresenterLdapAddAsFriendNoOp,
            sendIMVisible = !workJid.isEmpty(),
            sendIMAction = { if (!workJid.isEmpty()) sendToJabber(workJid) },
            phones = getPhonesFromLdapContact(contact, settings.getBool(ESetting.ShowUriDomain), context),
            emailAddresses = listOf(contact.emailAddress)
                .filterNotNull()
                .filter { it.isNotEmpty() },
            addToNativeAddressBookVisible = true,
            addToNativeAddressBookAction = { addToNativeAddressBook(contact) },
            editVisible = false,
            editAction = { edit(contact) },
            deleteVisible = false,
            deleteAction = ContactDisplayPresenterLdapDeleteNoOp,
        )
    }

    /**
     * Builds the state for a BW directory entry. It has no presence, IM or edit actions; only
     * adding to the native address book is offered.
     */
    fun map(contact: BWContactDataObject, commonNameFormatter: CommonNameFormatter): ViewModel {
        // An empty email is dropped by the filter, leaving an empty list.
        return ViewModel(
            toggleFavoriteVisible = false,
            toggleFavoriteIcon = 0,
            toggleFavoriteAction = ContactDisplayPresenterBwContactToggleFavoriteNoOp,
            avatar = Avatar.None,
            name = commonNameFormatter.formatNameForDisplay(contact.firstName, contact.lastName).toString(),
            subtitle = "",
            company = "",
            presenceVisible = false,
            presenceIcon = 0,
            presenceContentDescription = "",
            addAsFriendVisible = false,
            addAsFriendAction = ContactDisplayPresenterBwContactAddAsFriendNoOp,
            sendIMVisible = false,
            sendIMAction = ContactDisplayPresenterBwContactSendImNoOp,
            phones = getPhonesFromBroadworksContact(contact, settings.getBool(ESetting.ShowUriDomain), context),
            emailAddresses = listOf(contact.email).filter(String::isNotEmpty),
            addToNativeAddressBookVisible = true,
            addToNativeAddressBookAction = { addToNativeAddressBook(contact) },
            editVisible = false,
            editAction = ContactDisplayPresenterBwContactEditNoOp,
            deleteVisible = false,
            deleteAction = ContactDisplayPresenterBwContactDeleteNoOp,
        )
    }

    /**
     * Builds the state for a friend. A friend without a type yields the blank state, otherwise
     * presence, IM, add-as-friend and edit/delete are driven by the friend's flags.
     */
    fun map(friendDataObject: FriendDataObject, nameFormatter: GenbandNameFormatter): ViewModel {
        // Read once into a local so the null check smart-casts for the when below.
        val type = friendDataObject.type
        // A missing type is reported through CrashInDebug and the blank state is returned instead
        // of a partial screen.
        return if (type == null) {
            // Interpolates friendDataObject.type, which is null on this path.
            CrashInDebug.with(TAG, "Expecting only Pab and Gab, got ${friendDataObject.type}")
            ViewModel.empty
        } else {
            // Pab and Gab entries share one layout. Send IM is always shown, add-as-friend only
            // for directory friends, and edit/delete only for basic friends.
            when (type) {
                // Pab and Gab use the same view model construction.
                FriendDataObject.ContactType.ePab,
                FriendDataObject.ContactType.eGab -> ViewModel(
                    toggleFavoriteVisible = false,
                    toggleFavoriteIcon = 0,
                    toggleFavoriteAction = ContactDisplayPresenterFriendToggleFavoriteNoOp,
                    avatar = Avatar.of(friendDataObject.avatarUrl),
                    name = friendDataObject.displayName,
                    subtitle = friendDataObject.presence?.getPresenceNote(context) ?: "",
                    presenceVisible = friendDataObject.presence != null,
                    presenceIcon = friendDataObject.presence?.status?.iconResourceId ?: 0,
                    presenceContentDescription = friendDataObject.presence?.status?.getString(context) ?: "",
                    addAsFriendVisible = friendDataObject.isDirectoryFriend(),
                    addAsFriendAction = { addAsFriend(friendDataObject) },
                    sendIMVisible = true,
                    sendIMAction = { sendIm(friendDataObject) },
                    phones = getPhonesFromGenbandContact(friendDataObject, settings.getBool(ESetting.ShowUriDomain), context),
                    emailAddresses = listOf(friendDataObject.email)
                        .filterNotNull()
                        .filter { it.isNotEmpty() },
                    addToNativeAddressBookVisible = false,
                    addToNativeAddressBookAction = ContactDisplayPresenterFriendAddToAddressBookNoOp,
                    editVisible = friendDataObject.isBasicFriend(),
                    editAction = { edit(friendDataObject) },
                    deleteVisible = friendDataObject.isBasicFriend(),
                    deleteAction = {
                        if (friendDataObject.isBasicFriend()) {
                            // A null identifier is replaced by the empty string before the lookup.
                            handleDeleteGenbandFriend(friendDataObject.uniqueIdentifier ?: "")
                        } else {
                            // Reached only if the action runs for a non-basic friend, which the
                            // deleteVisible flag is meant to prevent.
                            CrashInDebug.with(TAG, "Don't know how to delete ${friendDataObject.type}")
                        }
                    },
                    company = ""
                )
            }
        }
    }

    /**
     * Opens the local contact editor in edit mode. The CONTACT_TYPE key is a literal string that
     * the editor must read with the same text.
     */
    private fun edit(contact: Contact) {
        val bundle = Bundle()
        // CONTACTS marks the id as a local contact id.
        bundle.putSerializable("ContactEditPresenter.CONTACT_TYPE", ContactEditPresenter.ContactType.CONTACTS)
        bundle.putString(ContactDisplayPresenter.KEY_CONTACT_ID, contact.id)
        bundle.putString(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_EDIT)
        // GO_TO_CLASSIC_EDIT routes to ContactEditPresenter with this bundle.
        firePresenterEvent(Events.GO_TO_CLASSIC_EDIT, bundle)
    }

    /**
     * LDAP entries are identified by nickName, matching the id loadLdapContact looks up.
     */
    private fun edit(contact: LdapContactDataObject) {
        val bundle = Bundle()
        // LDAP type with ACTION_EDIT; it is reached only through editAction, which is not shown.
        bundle.putSerializable("ContactEditPresenter.CONTACT_TYPE", ContactEditPresenter.ContactType.LDAP)
        bundle.putString(ContactDisplayPresenter.KEY_CONTACT_ID, contact.nickName)
        bundle.putString(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_EDIT)
        // Uses the same classic editor route as local contacts.
        firePresenterEvent(Events.GO_TO_CLASSIC_EDIT, bundle)
    }

    /**
     * Opens FriendEditPresenter for an existing friend keyed by its unique identifier.
     */
    fun edit(friendDataObject: FriendDataObject) {
        val bundle = Bundle()
        // A null identifier is stored as a null string under FRIEND_KEY.
        bundle.putString("FRIEND_KEY", friendDataObject.uniqueIdentifier)
        bundle.putSerializable(FriendEditPresenter.SCREEN_MODE_KEY, FriendEditPresenter.ScreenMode.ACTION_EDIT)
        // Uses the friend-specific edit route rather than the classic editor.
        firePresenterEvent(Events.GO_TO_GENBAND_FRIEND_EDIT, bundle)
    }

    /**
     * Runs the blocking removal through offloadLightWork and reports success or failure with a
     * long message. The screen itself closes only if a later reload finds no contact.
     */
    private fun deleteContact(contactId: String) {
        offloadLightWork {
            // The Boolean result picks the message. No navigation happens here.
            if (contactsApi.removeContactSynchronously(contactId)) {
                firePresenterEvent(Events.SHOW_INFO_LONG, getString(R.string.tContactDeleted))
            } else {
                // Failure leaves the contact and screen as they are.
                firePresenterEvent(Events.SHOW_INFO_LONG, getString(R.string.tCannotDeleteContact))
            }
        }
    }

    /**
     * Guards adding a directory friend. It refuses while the own presence is offline or there is
     * no network, and it refuses duplicates; otherwise it opens the friend editor.
     */
    private fun addAsFriend(friendDataObject: FriendDataObject) {
        // Either condition alone blocks the add. For example, a user set to offline with a working
        // network still gets the offline message.
        val presenceOffline = ownPresenceManager.presence.isStatusOffline
        val networkOffline = !networkStateReceiver.getActiveNetworkEvent().hasNetwork
        if (presenceOffline || networkOffline) {
            // Shows the message and does nothing else.
            firePresenterEvent(Events.SHOW_INFO_LONG, getString(R.string.tCantAddFriendWhileOfflineMsg))
        } else if (genbandContactModule!!.alreadyBasicFriendWithKey(friendDataObject.uniqueIdentifier!!)) {
            // The check uses uniqueIdentifier!!, so a null key throws before this message.
            firePresenterEvent(Events.SHOW_INFO_LONG, getString(R.string.tFriendAlreadyExists))

        } else {
            // Opens the editor in ACTION_EDIT mode with the directory friend's key.
            val bundle = Bundle()
            bundle.putString("FRIEND_KEY", friendDataObject.uniqueIdentifier)
            bundle.putSerializable(FriendEditPresenter.SCREEN_MODE_KEY, FriendEditPresenter.ScreenMode.ACTION_EDIT)
            firePresenterEvent(Events.GO_TO_GENBAND_FRIEND_EDIT, bundle)
        }
    }

    /**
     * Opens the classic editor in add mode, pre-targeted at this LDAP entry by nickName. It does
     * so only after WRITE_CONTACTS is granted.
     */
    private fun addToNativeAddressBook(ldapContactDataObject: LdapContactDataObject) {
        Log.d(TAG, "Append LDAP contact to native handler")
        // Capacity 3 matches the three entries put below.
        val bundle = Bundle(3)
        bundle.putSerializable(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_ADD)
        bundle.putSerializable("ContactEditPresenter.CONTACT_TYPE", ContactEditPresenter.ContactType.LDAP)
        bundle.putString(ContactDisplayPresenter.KEY_CONTACT_ID, ldapContactDataObject.nickName)
        // On grant, the lambda navigates. On denial, the named handler runs. The number is the
        // request code and the string explains the permission.
        mLazy.permissionHelper.executeDependingOnPermission(
            Manifest.permission.WRITE_CONTACTS, {
                // Captures the bundle built above, so the navigation uses the values from the
                // moment of the tap.
                firePresenterEvent(Events.GO_TO_CLASSIC_EDIT, bundle)
            }, ContactDisplayPresenterLdapWritePermissionDeniedHandler, 147, getString(R.string.tPermissionEditContactWriteExpl)
        )
    }

    /**
     * Same permission-gated add flow as the LDAP overload, but with BROADWORKS type. The entry
     * itself is not identified.
     */
    private fun addToNativeAddressBook(bwContactDataObject: BWContactDataObject) {
        val bundle = Bundle(3)
        bundle.putString(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_ADD)
        bundle.putSerializable("ContactEditPresenter.CONTACT_TYPE", ContactEditPresenter.ContactType.BROADWORKS)
        // An empty id is passed because no BW id is put into the bundle.
        bundle.putString(ContactDisplayPresenter.KEY_CONTACT_ID, "")
        // The request code differs from the LDAP path; both share the same explanation string.
        mLazy.permissionHelper.executeDependingOnPermission(
            Manifest.permission.WRITE_CONTACTS,
            { firePresenterEvent(Events.GO_TO_CLASSIC_EDIT, bundle) },
            ContactDisplayPresenterBwContactWritePermissionDeniedHandler,
            141,
            getString(R.string.tPermissionEditContactWriteExpl)
        )
    }

    /**
     * Deletes a basic friend's address book entry, reports the result and closes the screen. When
     * no basic friend matches the identifier, nothing is deleted and only the failure message is
     * shown.
     */
    private fun handleDeleteGenbandFriend(uniqueIdentifier: String) {
        val basicFriend = genbandContactModule!!.getBasicFriend(uniqueIdentifier)
        if (basicFriend != null) {
            // Deletion is called without a result check, and success is reported right after.
            genbandContactModule!!.deleteAddrBookEntry(basicFriend)
            firePresenterEvent(Events.SHOW_INFO_LONG, getString(R.string.tContactDeleted))
            // Closes immediately instead of waiting for the friend list to update.
            firePresenterEvent(Events.GO_UP)
            Log.i(TAG, "handleDeleteFriend: successful")
        } else {
            firePresenterEvent(Events.SHOW_INFO_LONG, getString(R.string.tCannotDeleteContact))
        }
    }

    /**
     * Opens an XMPP chat with an LDAP jabber id through the first registered XMPP account, or
     * reports that no account is active.
     */
    private fun sendToJabber(workJid: String) {
        // Filtering by type comes before state, so the first registered XMPP account in list order
        // wins.
        val account =
            accounts.accounts
            .filter { it.type == EAccountType.Xmpp }
            .firstOrNull { it.state == Registered }

        if (account != null) {
            // The buddy key joins the account's user@domain with the target jid, so the chat is
            // bound to the chosen account.
            val newBuddyKey = BuddyKeyUtils.getNewBuddyKey(
                EAccountType.Xmpp,
                account.getUserAtDomain(),
                workJid
            )
            val buddyKeys = arrayListOf(newBuddyKey)
            val bundle = Bundle()
            // The conversation type tells the chat screen how to read the key.
            bundle.putInt("CONVERSATION_TYPE", ChatType.XMPP.typeId)
            bundle.putStringArrayList("BUDDY_IDS", buddyKeys)
            firePresenterEvent(Events.SHOW_IM_CONVERSATION, bundle)
        } else {
            // Shown when no XMPP account is registered, including when none exist.
            firePresenterEvent(Events.SHOW_INFO_LONG, getString(R.string.tNoAccountActive))
            Log.d(TAG, "unable to send message, account is not registered")
        }
    }

    /**
     * Opens a SIP chat with a buddy, but only if some registered SIP account with IM/presence
     * enabled serves the buddy's server.
     */
    private fun sendIm(sipBuddy: SipBuddy) {
        // The account must match the buddy's server, parsed from the account's Domain setting. For
        // example, a buddy on a server that matches no account's Domain falls to the error branch
        // even when other SIP accounts are registered.
        val account = accounts.accounts
            .filter { it.type == Sip }
            .filter { it.getBool(IsIMPresence) }
            .filter { sipBuddy.key.server == Server.tryCreateFromString(it.getStr(Domain)) }
            .filter { it.state == Registered }
            .firstOrNull()
        if (account != null) {
            // The chosen account is not put into the bundle. It only gates whether the chat opens,
            // and the buddy's own key identifies the conversation.
            val buddyKeys = arrayListOf(sipBuddy.buddyKey)
            val bundle = Bundle()
            bundle.putInt("CONVERSATION_TYPE", ChatType.SIP.typeId)
            bundle.putStringArrayList("BUDDY_IDS", buddyKeys)
            firePresenterEvent(Events.SHOW_IM_CONVERSATION, bundle)
        } else {
            // The same message is used whether accounts are missing, unregistered, IM-disabled or
            // on another server.
            firePresenterEvent(Events.SHOW_INFO_LONG, getString(R.string.tNoAccountActive))
            Log.d(TAG, "unable to send message, account is not registered")
        }
    }

    /**
     * Opens a friend chat without any account or connectivity check. The conversation type is
     * derived from the friend key.
     */
    private fun sendIm(friendDataObject: FriendDataObject) {
        // The same key feeds both the type lookup and BUDDY_IDS.
        val friendKey = FriendUtils.getFriendKey(friendDataObject)
        val bundle = Bundle()
        bundle.putInt("CONVERSATION_TYPE", FriendUtils.getImTypeFromFriendKey(friendKey))
        val buddyKeys = arrayListOf(friendKey)
        bundle.putStringArrayList("BUDDY_IDS", buddyKeys)
        firePresenterEvent(Events.SHOW_IM_CONVERSATION, bundle)
    }

    /**
     * Row model for one phone number. The display and raw forms are kept side by side.
     */
    class PhoneNumberHolder {
        /**
         * Must be set before phoneSelected reads it. map sets it for every row it creates.
         */
        lateinit var phoneNumber: PhoneNumber
        /**
         * Raw stored number.
         */
        var fullNumber = ""
        /**
         * Display form, which depends on ShowUriDomain.
         */
        var number = ""
        /**
         * Localized subtype label.
         */
        var type = ""
    }

    /**
     * Picks the account for a tapped number, blocks SMS-labelled numbers without SMS support, then
     * lets callDecisionHandler call or ask. The outcome becomes a view event.
     */
    fun phoneSelected(phone: PhoneNumberHolder, contactDisplayName: String) {
        val phoneNumber = phone.phoneNumber
        // Starts from the primary account, which may be null.
        var selectedAccount: Account? = accounts.primaryAccount
        // Named account but holds the number's domain, if SipAddressUtils finds one.
        val account = SipAddressUtils.getDomain(phoneNumber.number)

        // A domain overrides the primary account only when an active SIP account with that domain
        // exists; otherwise the primary choice stands.
        if (!account.isNullOrEmpty()) {
            val accountsByDomain = accounts.getAccounts(AndFilter.get(ACTIVE_SIP, DOMAIN(account)))
            if (accountsByDomain.isNotEmpty()) {
                // The first match is used when several accounts share the domain.
                selectedAccount = accountsByDomain.first()
            }
        }

        // The SMS API fallback runs only when there is neither a primary account nor a domain
        // match.
        if (selectedAccount == null) {
            selectedAccount = accounts.accounts
                .filter { it.type == SmsApi }
                .filter { it.state == Registered }
                .firstOrNull()
        }

        // Blocks only custom phone numbers whose label equals the localized SMS string. They pass
        // only if the selected account has IsSMS and the global Sms setting is on.
        if (phoneNumber.mainType == PHONE_NUMBER && phoneNumber.isCustom &&
            phoneNumber.subtypeLabel == getString(R.string.tSMS) &&
            !(selectedAccount != null && selectedAccount.getBool(IsSMS) && settings.getBool(
                ESetting.Sms
            ))
        ) {
            firePresenterEvent(Events.SHOW_INFO_SHORT, getString(R.string.tNoActiveSmsAccount))
        } else if (settings.getBool(ESetting.FeatureNativeDialerFallback) || selectedAccount != null && selectedAccount.state == Registered) {
            // The handler may already have placed the call, so its result only decides what to
            // show.
            when (callDecisionHandler(selectedAccount, phoneNumber, contactDisplayName)) {
                // The call is already placed, so nothing else is shown.
                AutoCallOrPrompt.CALL_RESULT_AUTO_CALL -> {
                }
                // Used when confirm dialing is on. The dialer gets the raw number, before
                // sanitizing and dial-plan transformation.
                AutoCallOrPrompt.CALL_RESULT_CONFIRM -> {
                    firePresenterEvent(
                        Events.SHOW_DIALER,
                        Bundle(1).apply { putString("KEY_DIAL_NUMBER", phoneNumber.number) })
                }
                // The picker receives the chosen account id, or -1 when none was chosen, together
                // with the name and the full PhoneNumber parcelable.
                AutoCallOrPrompt.CALL_RESULT_PROMPT -> {
                    firePresenterEvent(
                        Events.PHONE_SELECT,
                        Bundle(4).apply {
                            // -1 marks that no account was selected.
                            putInt("KEY_SELECTED_ACCOUNT", selectedAccount?.id ?: -1)
                            putString("KEY_CONTACT_NAME", contactDisplayName)
                            putParcelable("KEY_PHONE_NUMBER", phoneNumber)
                        }
                    )
                }
                // Shows the phone controller's last error. When there is none, the message
                // argument is null.
                AutoCallOrPrompt.CALL_RESULT_ERROR -> {
                    val lastError = phoneCtrl.lastError
                    firePresenterEvent(Events.SHOW_INFO_LONG, lastError?.description)
                }
            }
        } else {
            // Reached when the fallback is off and the selected account is missing or not
            // registered.
            firePresenterEvent(Events.SHOW_INFO_LONG, getString(R.string.tNoActiveAccount))
        }
    }

    /**
     * Passes the number through the provisioning dial plan of each account matched by the
     * dial-plan filter, in list order. Each match feeds the next: if account A rewrites x to y and
     * B rewrites y to z, the result is z. With no matches the input is returned unchanged.
     */
    private fun getNumberTransformByProvisioningDialPlan(numberToTransform: String): String {
        // Shadows the parameter so it can be reassigned as plans apply.
        var numberToTransform = numberToTransform
        Log.d(TAG, "Number before prov dial plan transform $numberToTransform")
        // Which accounts take part is set by the filter object, not here.
        val sipAccounts = accounts.getAccounts(ContactDisplayPresenterDialPlanSipAccountFilter)
        for (sipAccount in sipAccounts) {
            // Each account's template string builds a fresh ProvisioningDialPlan.
            val templateString = sipAccount.getStr(EAccountSetting.ProvisioningDialPlan)
            val transform =
                ProvisioningDialPlan(templateString).apply(numberToTransform)
            // Only a matching plan replaces the number. A non-match leaves it for the next
            // account.
            if (transform.hasValue) {
                numberToTransform = transform.value.number
                Log.d(
                    TAG, "dialPlan: number to dial: " + transform.value.number +
                            " with dial patern from sip acc " + sipAccount.identifier
                )
            }
        }
        // Logs the final value after all plans have been applied.
        Log.d(TAG, "Number after prov dial plan transform $numberToTransform")
        return numberToTransform
    }

    /**
     * Decides between placing a call at once, confirming in the dialer, prompting, or reporting a
     * failed call attempt. Auto-calling needs single-touch on and none of custom prefix calling, a
     * possible transfer or SMS.
     */
    private fun callDecisionHandler(
        selectedAccount: Account?,
        phoneNumber: PhoneNumber,
        contactDisplayName: String?
    ): AutoCallOrPrompt {
        // Raw number before sanitizing.
        val number = phoneNumber.number
        // -999 marks a number without a subtype; those and SIP addresses are dialed unsanitized
        val numberToCall = getNumberTransformByProvisioningDialPlan(
            if (phoneNumber.subType == -999 || phoneNumber.mainType == PhoneNumber.MainType.SIP_ADDRESS) number else Validator.getSanitizedPhoneNumber(
                number
            )
        )

        // Without single-touch-to-call every tap prompts.
        val singleTouchToCall = settings.getBool(ESetting.SingleTouchtoCall)
        val customPrefixEnabled = settings.getBool(ESetting.FeatureCustomPrefixCalling)
        // Custom prefix calling counts only when both the feature flag and the user setting are
        // on.
        val customPrefixCallingEnabled =
            customPrefixEnabled && settings.getBool(ESetting.CustomPrefixCallingEnabled)
        // A hidden transfer control means transfer never blocks auto-calling.
        val transferHidden =
            ClientConfig.get().getGuiVisibility(EGuiElement.CallControlTransfer) == EGuiVisibility.Hidden
        // Transfer is possible only with exactly one call in progress whose account is the
        // selected one and with transfer not disabled. For example, one active call on a different
        // account leaves this false.
        val transferPossible =
            if (phoneCtrl.callCount == 1 && phoneCtrl.phoneState == IPhoneCtrlEvents.EPhoneState.eInCall && !transferHidden) {
                // Safe to index because callCount was just checked to be 1.
                val activeCall = phoneCtrl.callListCopy[0]
                activeCall.account == selectedAccount && !settings.getBool(ESetting.DisableCallTransfer)
            } else false
        // SMS counts as enabled if the selected account supports it with the global Sms setting
        // on, or if any account matches the SMS API filter.
        val accountSmsEnabled =
            selectedAccount != null && selectedAccount.getBool(IsSMS) && settings.getBool(ESetting.Sms)
        val anySmsApiAccount = accounts.getAccounts(ContactDisplayPresenterSmsApiAccountFilter).any()
        val isSmsEnabled = accountSmsEnabled || anySmsApiAccount
        // A null account is treated as the single-account case. Otherwise exactly one active SIP
        // account is required to auto-call.
        val singleSipAccount =
            if (selectedAccount == null) true else accounts.getAccounts(ACTIVE_SIP).size == 1
        // Both video flags require video capability on the selected account. They differ only in
        // AlwaysOfferVideo, so a video-capable account sets exactly one of them.
        val alwaysOfferVideo =
            selectedAccount != null && canUseVideoWithAccount(selectedAccount) && selectedAccount.getBool(EAccountSetting.AlwaysOfferVideo)
        val neverOfferVideo =
            selectedAccount != null && canUseVideoWithAccount(selectedAccount) && !selectedAccount.getBool(EAccountSetting.AlwaysOfferVideo)
        // Only consulted in the single-account branch.
        val confirmDialing = settings.getBool(ESetting.FeatureConfirmDialing)
        // Any blocking condition sends the decision straight to the final prompt.
        return if (singleTouchToCall && !customPrefixCallingEnabled && !transferPossible && !isSmsEnabled) {
            // A video-capable account with AlwaysOfferVideo places a video call immediately. Its
            // Boolean result decides between auto-call and error.
            if (alwaysOfferVideo) {
                return if (phoneCtrl.callVideo(
                        numberToCall,
                        selectedAccount,
                        contactDisplayName
                    )
                ) AutoCallOrPrompt.CALL_RESULT_AUTO_CALL else AutoCallOrPrompt.CALL_RESULT_ERROR
            } else if (neverOfferVideo) {
                // Video-capable without AlwaysOfferVideo prompts so the user can choose audio or
                // video.
                AutoCallOrPrompt.CALL_RESULT_PROMPT
            } else if (singleSipAccount) {
                // Reached when the account is not video-capable or is null. With a single or no
                // SIP account, it confirms or places a generic call.
                return if (confirmDialing)
                    // Confirm dialing wins over placing the call, so no call is started in this
                    // case.
                    AutoCallOrPrompt.CALL_RESULT_CONFIRM
                else if (phoneCtrl.call(
                        numberToCall,
                        selectedAccount,
                        contactDisplayName,
                        CallData.ECallType.Generic
                    )
                ) AutoCallOrPrompt.CALL_RESULT_AUTO_CALL else AutoCallOrPrompt.CALL_RESULT_ERROR
            } else {
                // Several active SIP accounts: prompt so the user picks the account.
                AutoCallOrPrompt.CALL_RESULT_PROMPT
            }
        } else {
            // Any blocker above leads here, even if single-touch is on.
            return AutoCallOrPrompt.CALL_RESULT_PROMPT
        }
    }


    /**
     * Initialized at construction, so it exists before onCreate registers it.
     */
    private val mCallsApiListener = object : CallsApiAdapter() {
        override fun onCallEnded(endedCall: CallInfo, last: Boolean) {
            // last is true only for the final ended call, so ending one of two calls sends no
            // event.
            if (last) {
                firePresenterEvent(Events.CALL_ENDED)
            }
        }
    }

    /**
     * Outcomes of callDecisionHandler; phoneSelected maps each one to a view event or to nothing.
     */
    private enum class AutoCallOrPrompt {
        /**
         * AUTO_CALL and ERROR both mean a call was attempted. PROMPT and CONFIRM mean no call was
         * placed yet.
         */
        CALL_RESULT_AUTO_CALL, CALL_RESULT_ERROR, CALL_RESULT_PROMPT, CALL_RESULT_CONFIRM
    }

}
