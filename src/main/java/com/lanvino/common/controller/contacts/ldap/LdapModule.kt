/*
 * Keeps a cached list of LDAP directory contacts and drives a SipLdapApi client that is created
 * once the SIP stack manager is published. Each search runs as a short session: startQueryToServer
 * connects when needed, onStateChanged re-runs the query once Connected, and the built filter goes
 * to Search. onLdapData then replaces the cached contacts, notifies weakly held observers and
 * disconnects. Settings supply the server, encryption, credentials, attribute names and which
 * attributes join a filter; they are read on every connect and on every search. Callers look up
 * contacts in the cache by number and name or by nickname, or prefix-filter it locally, while
 * isSearchProcess reports whether a search is outstanding.
 */
package com.lanvino.common.controller.contacts.ldap

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.lanvino.common.R
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.sdkwrapper.SipStackManager
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.util.Validator
import com.rendator.sdk.SipLdapApi
import com.rendator.sdk.handler.SipLdapHandler
import com.rendator.sdk.pb.Ldap
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import java.util.EnumSet

private const val TAG = "LdapModule"

class LdapModule(private val settings: Settings, private val networkStateReceiver: NetworkStateReceiver) {

    /**
     * Results of the latest search, replaced as a whole by onLdapData and emptied by
     * clearAllCollections; ldapList and filteredCachedData(empty) hand out this same instance, so
     * holders see later changes.
     */
    private val mDirectorySearchData = ArrayList<LdapContactDataObject>()

    /**
     * Observers are held weakly by the delegate; every list update calls onDirectoryListUpdated on
     * each of them.
     */
    private val m_observableAdapter = SyncObservableDelegate<ILdapModuleObserver>()

    /**
     * Changed only in onStateChanged; connect acts only while Disconnected and disconnect only
     * while Connected, so the state reported by the client gates both.
     */
    private var mCurrentState = Ldap.LdapState.Disconnected
    /**
     * Set by onError, or by applyDataSettings when no server is configured; it keeps its value
     * until one of those sets it again, and errorDataString maps it to a string resource.
     */
    private var mCurrentErrorType = Ldap.LdapErrorType.NoError
    /**
     * Client handle from CreateClient, passed to every api call.
     */
    private var mLdapHandle = 0
    /**
     * Assigned only in initLdapApi; connect's posted runnable, Search and destroy read it, so they
     * throw from the lateinit access if no SIP stack manager has been delivered yet.
     */
    private lateinit var mApi: SipLdapApi
    /**
     * Number of attribute terms in the current filter; reset at the start of each search and
     * incremented by addLdapFilterIfEnabled.
     */
    private var mTotalFilters: Int = 0

    /**
     * True from the moment a search is sent until the list is next updated; the behavior processor
     * replays the latest value to new subscribers, and toSerialized lets onNext be called from
     * several threads.
     */
    val isSearchProcess: FlowableProcessor<Boolean> = BehaviorProcessor.create<Boolean>().toSerialized()

    /**
     * Sent as the query when auto search is on; because the needle contains '*', each enabled
     * attribute becomes a presence term such as (attr=*).
     */
    val WILD_CARD = "*"

    /**
     * Kept so the Connected callback can re-run the query the user asked for; emptied when every
     * filter flag is turned off.
     */
    private var lastSearchedQuery = ""

    /**
     * Filter flag settings in the same order as the attribute terms built in startQueryToServer;
     * the settings observer checks whether any of them is on.
     */
    private val listOfLdapFilters = listOf(
            ESetting.LdapFilterDisplayName,
            ESetting.LdapFilterFirstName,
            ESetting.LdapFilterLastName,
            ESetting.LdapFilterSoftphone,
            ESetting.LdapFilterJobTitle,
            ESetting.LdapFilterDepartment,
            ESetting.LdapFilterCity,
            ESetting.LdapFilterWorkPhone,
            ESetting.LdapFilterOfficePhone,
            ESetting.LdapFilterHomePhone,
            ESetting.LdapFilterMobilePhone,
            ESetting.LdapFilterEmail,
            ESetting.LdapFilterJabber)

    /**
     * The same flags, passed together with the settings observer to settings in init.
     */
    private val observedSettings = EnumSet.of(
            ESetting.LdapFilterDisplayName,
            ESetting.LdapFilterFirstName,
            ESetting.LdapFilterLastName,
            ESetting.LdapFilterSoftphone,
            ESetting.LdapFilterJobTitle,
            ESetting.LdapFilterDepartment,
            ESetting.LdapFilterCity,
            ESetting.LdapFilterWorkPhone,
            ESetting.LdapFilterOfficePhone,
            ESetting.LdapFilterHomePhone,
            ESetting.LdapFilterMobilePhone,
            ESetting.LdapFilterEmail,
            ESetting.LdapFilterJabber
    )

    fun getLdapFilterList(): List<ESetting> {
        return listOfLdapFilters
    }

    val ldapList: List<LdapContactDataObject>
        get() = mDirectorySearchData

    /**
     * Auto search is the inverse of the on-demand setting; onStateChanged uses it to choose
     * between the wildcard and the last query.
     */
    fun isAutomaticallyStartSearch(): Boolean {
        return !settings.getBool(ESetting.LdapSearchOnDemand)
    }

    /**
     * Called from the SIP stack subscription; creates a client, keeps its handle and registers the
     * handler that receives state, data and error events.
     */
    private fun initLdapApi(sipStackManager: SipStackManager) {
        mApi = SipLdapApi.get(sipStackManager.sipPhone)
        mLdapHandle = mApi.CreateClient()
        mApi.addHandler(mHandlerSipLdapHandler)
    }

    /**
     * Only asks the server to disconnect; mCurrentState changes later, when onStateChanged reports
     * it.
     */
    fun disconnect() {
        if (mCurrentState == Ldap.LdapState.Connected) {
            mApi.Disconnect(mLdapHandle)
        }
    }

    /**
     * The work is posted to the main looper and runs after delay milliseconds, never inline, even
     * for 0. The state is checked now, so two calls made before the state changes both post a
     * connect.
     */
    fun connect(delay: Long = 0) {
        if (mCurrentState == Ldap.LdapState.Disconnected) {
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    applyDataSettings()
                    mApi.Connect(mLdapHandle)
                }
            }, delay)
        }
    }

    /**
     * Requests a disconnect, then detaches the handler added in initLdapApi.
     */
    fun destroy() {
        disconnect()
        mApi.removeHandler(mHandlerSipLdapHandler)
    }

    /**
     * Goes through fireOnDirectoryListUpdated, so it also clears the searching flag, notifies
     * observers and disconnects.
     */
    fun clearAllCollections() {
        mDirectorySearchData.clear()
        fireOnDirectoryListUpdated()
    }

    /**
     * Receives the client callbacks: a state change to Connected starts the pending query, data
     * replaces the cache, and errors either disconnect or clear the cache.
     */
    private val mHandlerSipLdapHandler = object : SipLdapHandler.SipLdapHandlerAdapter() {

        override fun onLdapData(api: SipLdapApi?, evt: Ldap.onLdapDataEvent) {
            Log.i(TAG, "onLdapData")
            // Built in a separate list so the cache is touched only after all entries are parsed
            // and sorted.
            val ldapDataList = ArrayList<LdapContactDataObject>()
            for (ldapUser in evt.dataEntry) {
                Log.i(TAG, "============ LDAP DATA  =============== ")
                Log.i(TAG, "onStateChanged: DisplayName = " + ldapUser.displayName)
                Log.i(TAG, "onStateChanged: FirstName = " + ldapUser.firstName)
                Log.i(TAG, "onStateChanged: LastName = " + ldapUser.lastName)
                Log.i(TAG, "onStateChanged: Softphone = " + ldapUser.softphone)
                Log.i(TAG, "onStateChanged: JobTitle = " + ldapUser.jobTitle)
                Log.i(TAG, "onStateChanged: Department = " + ldapUser.department)
                Log.i(TAG, "onStateChanged: City = " + ldapUser.city)
                Log.i(TAG, "onStateChanged: WorkPhone = " + ldapUser.workPhone)
                Log.i(TAG, "onStateChanged: OfficePhone = " + ldapUser.officePhone)
                Log.i(TAG, "onStateChanged: HomePhone = " + ldapUser.homePhone)
                Log.i(TAG, "onStateChanged: MobilePhone = " + ldapUser.mobilePhone)
                Log.i(TAG, "onStateChanged: Email = " + ldapUser.email)
                Log.i(TAG, "onStateChanged: Jabber = " + ldapUser.jabber)

                // If there are other values to parse, add them here
                val displayName = ldapUser.displayName
                val firstName = ldapUser.firstName
                val lastName = ldapUser.lastName

                val contact = LdapContactDataObject(displayName, firstName, lastName)

                val mobilePhone = ldapUser.mobilePhone
                // Mobile is copied even when empty; every other optional field below is set only
                // when the server sent a non-empty value, otherwise the object keeps its own
                // value.
                contact.mobile = mobilePhone

                if (ldapUser.email.isNotEmpty()) {
                    contact.emailAddress = ldapUser.email
                }

                if (ldapUser.officePhone.isNotEmpty()) {
                    contact.officePhoneNumber = ldapUser.officePhone
                }

                if (ldapUser.workPhone.isNotEmpty()) {
                    contact.businessPhoneNumber = ldapUser.workPhone
                }

                if (ldapUser.homePhone.isNotEmpty()) {
                    contact.homePhoneNumber = ldapUser.homePhone
                }

                if (ldapUser.softphone.isNotEmpty()) {
                    contact.softphone = ldapUser.softphone
                }

                if (ldapUser.department.isNotEmpty()) {
                    contact.department = ldapUser.department
                }

                if (ldapUser.jabber.isNotEmpty()) {
                    contact.jabber = ldapUser.jabber
                }

                if (ldapUser.jobTitle.isNotEmpty()) {
                    contact.jobTitle = ldapUser.jobTitle
                }

                if (ldapUser.city.isNotEmpty()) {
                    contact.city = ldapUser.city
                }
                ldapDataList.add(contact)
            }
            // Plain String ordering is case-sensitive, so a nickName 'bob' sorts after 'Zoe'.
            ldapDataList.sortBy { it.nickName }
            mDirectorySearchData.clear()
            mDirectorySearchData.addAll(ldapDataList)
            // Notifying also disconnects, so each result ends the session.
            fireOnDirectoryListUpdated()
        }

        override fun onStateChanged(api: SipLdapApi?, evt: Ldap.onStateChangedEvent) {
            Log.i(TAG, "onStateChanged state = " + evt.ldapState)
            mCurrentState = evt.ldapState

            // A connect triggered by startQueryToServer returns before searching, and the query
            // runs here. With auto search on, the wildcard is sent even if the connect came from a
            // typed query, and lastSearchedQuery then becomes '*'.
            if (mCurrentState == Ldap.LdapState.Connected) {
                if (isAutomaticallyStartSearch()) {
                    startQueryToServer(WILD_CARD)
                }
                else {
                    // An empty lastSearchedQuery makes startQueryToServer clear the cache, which
                    // also disconnects.
                    startQueryToServer(lastSearchedQuery)
                }
            }
        }

        override fun onError(api: SipLdapApi?, evt: Ldap.onErrorEvent) {
            mCurrentErrorType = evt.errorType
            Log.i(TAG, "onErrorMessage= " + evt.errorText)
            Log.i(TAG, "onErrorType= " + mCurrentErrorType)
            // A connection error requests a disconnect, which takes effect only while Connected;
            // no results empties the cache and notifies observers. A search error is only recorded
            // and logged, so isSearchProcess keeps its value.
            if (mCurrentErrorType == Ldap.LdapErrorType.LdapConnectionError) {
                disconnect()
            } else if (mCurrentErrorType == Ldap.LdapErrorType.LdapNoResults) {
                clearAllCollections()
            }
        }
    }

    /**
     * Resource id of the message for mCurrentErrorType; NoError maps to the same id as no results.
     */
    val errorDataString: Int
        get() {
            var errorDataStringId = 0

            val errorType = mCurrentErrorType
            errorDataStringId = when (errorType) {
                Ldap.LdapErrorType.LdapConnectionError -> R.string.tLdapConnectionError
                Ldap.LdapErrorType.LdapSearchError -> R.string.tLdapSearchError
                Ldap.LdapErrorType.LdapNoResults -> R.string.tNoResults
                Ldap.LdapErrorType.NoError -> R.string.tNoResults
            }

            return errorDataStringId
        }

    /**
     * Pushes the connection settings and the attribute name map to the client; it runs on the main
     * looper right before Connect.
     */
    private fun applyDataSettings() {
        val clientSettings = Ldap.LdapClientSettings()
        val server = settings.getStr(ESetting.LdapServer)

        // Without a server nothing is sent to the client: the error type is set and both
        // ApplySettings and SetDataMap are skipped, while the posted runnable still calls Connect
        // afterwards.
        if (TextUtils.isEmpty(server)) {
            Log.e(TAG, "Bad ldap server setting")
            mCurrentErrorType = Ldap.LdapErrorType.LdapConnectionError
            return
        }

        val ldapEncrypt = settings.getStr(ESetting.LdapEncryption)
        var encryption: Ldap.LdapEncryption
        // Unknown encryption text falls back to None; the certificate strategy below falls back to
        // Hard.
        when (ldapEncrypt) {
            "none" -> encryption = Ldap.LdapEncryption.None
            "ldaps" -> encryption = Ldap.LdapEncryption.Ldaps
            "starttls" -> encryption = Ldap.LdapEncryption.Starttls
            else -> encryption = Ldap.LdapEncryption.None
        }

        val ldapCert = settings.getStr(ESetting.LdapCertStrategy)
        var strategy: Ldap.LdapCertStrategy
        when (ldapCert) {
            "demand" -> strategy = Ldap.LdapCertStrategy.Demand
            "hard" -> strategy = Ldap.LdapCertStrategy.Hard
            "allow" -> strategy = Ldap.LdapCertStrategy.Allow
            "never" -> strategy = Ldap.LdapCertStrategy.Never
            else -> strategy = Ldap.LdapCertStrategy.Hard
        }

        // The SSL flag upgrades only None to Ldaps; Starttls is kept as it is.
        if (encryption == Ldap.LdapEncryption.None && settings.getBool(ESetting.LdapUseSSL)) {
            encryption = Ldap.LdapEncryption.Ldaps
        }

        var serverAddress = server
        if (serverAddress.startsWith("ldap://")) {
            serverAddress = serverAddress.substring(7)
        } else if (serverAddress.startsWith("ldaps://")) {
            serverAddress = serverAddress.substring(8)
        }

        val serverUrl = if (encryption == Ldap.LdapEncryption.Ldaps) "ldaps://" + serverAddress else "ldap://" + serverAddress

        val userName = settings.getStr(ESetting.LdapUserName)
        val password = settings.getStr(ESetting.LdapPassword)

        clientSettings.setUserName(userName)
        clientSettings.setPassword(password)
        clientSettings.setServerUrl(serverUrl)
        clientSettings.setEncryption(encryption)
        clientSettings.setCertStrategy(strategy)
        clientSettings.setConnectionTimeout(15)

        mApi.ApplySettings(mLdapHandle, clientSettings)

        // Sends the same attribute names that addLdapFilterIfEnabled puts into filters; trim
        // removes leading and trailing characters at or below space, which covers whitespace and
        // control characters.
        val dataMap = Ldap.LdapDataMap()
        dataMap.setDisplayName(settings.getStr(ESetting.DisplayName).trim { it <= ' ' })
        dataMap.setFirstName(settings.getStr(ESetting.FirstName).trim { it <= ' ' })
        dataMap.setLastName(settings.getStr(ESetting.LastName).trim { it <= ' ' })
        dataMap.setMobilePhone(settings.getStr(ESetting.MobilePhone).trim { it <= ' ' })
        dataMap.setOfficePhone(settings.getStr(ESetting.OfficePhone).trim { it <= ' ' })
        dataMap.setEmail(settings.getStr(ESetting.Email).trim { it <= ' ' })
        dataMap.setWorkPhone(settings.getStr(ESetting.WorkPhone).trim { it <= ' ' })
        dataMap.setHomePhone(settings.getStr(ESetting.HomePhone).trim { it <= ' ' })
        dataMap.setSoftphone(settings.getStr(ESetting.Softphone).trim { it <= ' ' })
        dataMap.setDepartment(settings.getStr(ESetting.Department).trim { it <= ' ' })
        dataMap.setJabber(settings.getStr(ESetting.Jabber).trim { it <= ' ' })
        dataMap.setJobTitle(settings.getStr(ESetting.JobTitle).trim { it <= ' ' })
        dataMap.setCity(settings.getStr(ESetting.City).trim { it <= ' ' })

        mApi.SetDataMap(mLdapHandle, dataMap)
    }

    /**
     * Collects every cached contact whose softphone or any phone number matches, then returns the
     * first whose name equals displayName ignoring case, or simply the first match when
     * displayName is null or empty; it returns null when nothing matches.
     */
    fun getContact(number: String, displayName: String?): LdapContactDataObject? {
        var result: LdapContactDataObject? = null
        val contactsList: MutableList<LdapContactDataObject?> = ArrayList()
        // A softphone containing '@' is compared with the full number, otherwise with the number
        // after removeDomain; the phone fields are sanitized before comparison but the softphone
        // is not.
        val sanitizedNumber = SipAddressUtils.removeDomain(number)
        for (contact in mDirectorySearchData) {
            // The nested checks reach continue only when no field matches, so a match in any one
            // field keeps the contact.
            if (if (contact.softphone.contains('@')) contact.softphone != number else contact.softphone != sanitizedNumber) {
                if (Validator.getSanitizedPhoneNumber(contact.mobile) != sanitizedNumber) {
                    if (Validator.getSanitizedPhoneNumber(contact.homePhoneNumber) != sanitizedNumber) {
                        if (Validator.getSanitizedPhoneNumber(contact.businessPhoneNumber) != sanitizedNumber) {
                            if (Validator.getSanitizedPhoneNumber(contact.officePhoneNumber) != sanitizedNumber) continue
                        }
                    }
                }
            }
            contactsList.add(contact)
        }
        for (contact in contactsList) {
            // First and last name are joined and trimmed, falling back to nickName: first 'Ann'
            // with an empty last name gives 'Ann', which a displayName of 'ann' matches.
            var name = (contact!!.firstName + " " + contact.lastName).trim { it <= ' ' }
            if (TextUtils.isEmpty(name)) name = contact.nickName
            if (TextUtils.isEmpty(displayName)) {
                result = contact
                break
            } else if (displayName.equals(name, ignoreCase = true)) {
                result = contact
                break
            }
        }
        return result
    }

    /**
     * Case-insensitive exact nickname match; the first hit in cache order, which is sorted by
     * nickName, wins.
     */
    fun getContact(nickname: String): LdapContactDataObject? {
        Log.d(TAG, "getContact $nickname")
        for (contact in mDirectorySearchData) {
            if (nickname.equals(contact.nickName, ignoreCase = true)) {
                return contact
            }
        }
        return null
    }

    fun attachWeakObserver(observer: ILdapModuleObserver) {
        m_observableAdapter.attachWeakObserver(observer)
    }

    fun detachObserver(observer: ILdapModuleObserver) {
        m_observableAdapter.detachObserver(observer)
    }

    private fun notifyObserver(notificator: INotificationAction<ILdapModuleObserver>) {
        m_observableAdapter.notifyObservers(notificator)

    }

    /**
     * Order matters: the searching flag is cleared and observers are notified before the
     * disconnect is requested.
     */
    private fun fireOnDirectoryListUpdated() {
        isSearchProcess.onNext(false)
        notifyObserver(INotificationAction { it.onDirectoryListUpdated() })
        disconnect()
    }

    /**
     * Lets callers set the searching flag directly, outside startQueryToServer.
     */
    fun setDataLoading(value: Boolean) {
        isSearchProcess.onNext(value)
    }

    /**
     * Stores the query and, when not Disconnected, builds a filter that ORs every enabled
     * attribute term, ANDs it with the search base and sends it. When Disconnected it only
     * connects, and onStateChanged re-runs the query once Connected.
     */
    fun startQueryToServer(searchString: String) {

        // An empty query makes no server call: it clears the cache and leaves lastSearchedQuery
        // unchanged.
        if (searchString.isEmpty()) {
            clearAllCollections()
            return
        }

        // Stored before the connect check so the reconnect path can reuse it.
        lastSearchedQuery = searchString

        if (mCurrentState == Ldap.LdapState.Disconnected) {
            connect()
            Log.i(TAG, "Api is disconnected, trigger a reconnect")
            return
        }

        isSearchProcess.onNext(true)

        Log.d(TAG, "setDirectorySearchString $searchString")

        val rootDN = settings.getStr(ESetting.LdapRootDN)

        var searchBaseDN: String
        val incomingSearchBaseDN = settings.getStr(ESetting.LdapSearchBaseDN)
        // One outer pair of parentheses is stripped because the base is wrapped again below; an
        // empty base becomes a match-all objectClass test.
        searchBaseDN = removeParenthesesIfExists(incomingSearchBaseDN)
        if (TextUtils.isEmpty(searchBaseDN)) {
            searchBaseDN = "objectClass=*"
            Log.d(TAG, "searchBaseDN is not set, defaulting to $searchBaseDN")
        }

        val scopeSetting = settings.getInt(ESetting.LdapSearchScope)
        Log.d(TAG, "scope setting is $scopeSetting")
        var scope: Ldap.LdapSearchScope
        // Scope values outside 0 to 3 throw, and the exception reaches the caller, including
        // onStateChanged when the query is re-run there.
        when (scopeSetting) {
            0 -> scope = Ldap.LdapSearchScope.Base
            1 -> scope = Ldap.LdapSearchScope.OneLevel
            2 -> scope = Ldap.LdapSearchScope.SubTree
            3 -> scope = Ldap.LdapSearchScope.Children
            else -> throw IllegalArgumentException("LdapSearchScope invalid = $scopeSetting")
        }

        var searchPattern: String
        var includeFirstName = false
        var firstNameString = ""

        // For a two-part query also match display names written as "<rest>* <first word>"
        if (searchString.contains(" ")) {
            // Only the first space splits: 'Ann Lee Roy' gives 'Ann' and 'Lee Roy', so the extra
            // needle is 'Lee Roy* Ann', and since it contains '*' no trailing wildcard is
            // appended.
            val firstName = searchString.substring(0, searchString.indexOf(" "))
            val lastName = searchString.substring(searchString.indexOf(" ") + 1)
            firstNameString = lastName + "*" + " " + firstName
            includeFirstName = true
        }

        searchPattern = ""

        // Reset so the count covers only this query's terms.
        mTotalFilters = 0

        // For two-part queries the display name gets two terms; the fixed order of these calls
        // sets the order of the terms in the OR group.
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterDisplayName, ESetting.DisplayName, searchString)
        if (includeFirstName) {
            searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterDisplayName, ESetting.DisplayName, firstNameString)
        }

        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterFirstName, ESetting.FirstName, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterLastName, ESetting.LastName, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterSoftphone, ESetting.Softphone, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterJobTitle, ESetting.JobTitle, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterDepartment, ESetting.Department, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterCity, ESetting.City, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterWorkPhone, ESetting.WorkPhone, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterOfficePhone, ESetting.OfficePhone, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterHomePhone, ESetting.HomePhone, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterMobilePhone, ESetting.MobilePhone, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterEmail, ESetting.Email, searchString)
        searchPattern += addLdapFilterIfEnabled(ESetting.LdapFilterJabber, ESetting.Jabber, searchString)

        // A base containing '&' is taken as an existing conjunction, so the OR group goes inside
        // its outer parentheses: '&(a)(b)' gives '(&(a)(b)(|...))'. Any other base is wrapped, so
        // 'objectClass=person' with terms (cn=jo*)(sn=jo*) gives
        // '(&(objectClass=person)(|(cn=jo*)(sn=jo*)))'. With no enabled terms the OR group is
        // empty.
        if (!TextUtils.isEmpty(searchBaseDN)) {
            if (searchBaseDN.contains("&")) {
                searchPattern = "($searchBaseDN(|$searchPattern))"
            } else {
                searchPattern = "(&($searchBaseDN)(|$searchPattern))"
            }
        } else if (mTotalFilters > 1) {
            searchPattern = "($searchPattern)"
        }

        Log.d(TAG, "searchPattern: $searchPattern")

        mApi.Search(mLdapHandle, searchPattern, rootDN, scope, 15, 0, false)
    }

    /**
     * Returns one '(attr=value)' term when the flag is on and the attribute name setting is
     * non-empty, otherwise an empty string. A needle without '*' gets a trailing wildcard for
     * prefix matching, so 'jo' gives '(cn=jo*)' while '*' gives '(cn=*)'.
     */
    private fun addLdapFilterIfEnabled(ldapFilter: ESetting, ldapFilterValue: ESetting, needle: String): String {
        val searchPatternSuffix: String = if (needle.contains("*")) ")" else "*)"

        return if (settings.getBool(ldapFilter) && !TextUtils.isEmpty(settings.getStr(ldapFilterValue))) {
            mTotalFilters++
            "(" + settings.getStr(ldapFilterValue) +
                    "=" +
                    escapeLdapFilterValue(needle) + searchPatternSuffix
        } else {
            ""
        }
    }

    // Escapes filter metacharacters per RFC 4515; '*' is kept as the search wildcard
    private fun escapeLdapFilterValue(value: String): String {
        // For example, 'a(b)*' becomes 'a\28b\29*'.
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\5c")
                '(' -> sb.append("\\28")
                ')' -> sb.append("\\29")
                '\u0000' -> sb.append("\\00")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Strips one pair only when the whole string starts with '(' and ends with ')' with at least
     * one character between. '(objectClass=*)' gives 'objectClass=*' and '()' is left as it is.
     * '(a)(b)' gives 'a)(b', which the wrapping in startQueryToServer turns back into
     * '(&(a)(b)(|...))'.
     */
    private fun removeParenthesesIfExists(input: String): String {
        var result = input
        val pattern = Regex("\\(.+\\)")
        if (pattern.matches(input)) {
            result = input.substring(1, input.length - 1)
        }
        return result
    }

    fun lastSearchedQuery(): String {
        return lastSearchedQuery
    }

    /**
     * Both the feature flag and the user switch must be on.
     */
    fun isLdapFullEnabled(): Boolean {
        return settings.getBool(ESetting.FeatureLdap) && settings.getBool(ESetting.LdapEnabled)
    }

    /**
     * Registered in init with the filter flags; when LDAP is enabled and every filter is off, it
     * forgets the last query and clears the cache, which also notifies observers and disconnects.
     */
    private val settingsObserver = object : ISettingsObserver {
        override fun onSettingsChanged(changedSettings: Set<ESetting>) {
            if (isLdapFullEnabled()) {
                val ldapTrueList = ArrayList<ESetting>()
                for (s in listOfLdapFilters) {
                    if (settings.getBool(s)) {
                        ldapTrueList.add(s)
                    }
                }
                if (ldapTrueList.isEmpty()) {
                    lastSearchedQuery = ""
                    clearAllCollections()
                }
            }
        }
    }

    /**
     * Subscribes during construction. Property initializers run in textual order, so the handler
     * and the settings observer above already exist if a manager is delivered right away. Each
     * delivered manager calls initLdapApi, which creates a new client and handle.
     */
    private var mStackManagerDisposable: Disposable = SipStackManagerInstanceObservable.observable.subscribe(Consumer { initLdapApi(it) }, Consumer { Log.e(TAG, "SIP stack manager observable failed", it) })

    init {
        settings.attachWeakObserver(settingsObserver, observedSettings)
    }

    /**
     * Local prefix search over the cache with no server call; empty input returns the cache
     * itself. Otherwise a contact is kept once if any enabled field starts with the text, ignoring
     * case. The display name flag checks nickName and the work phone flag checks
     * businessPhoneNumber, so 'sa' matches nickName 'Sam' when the display name filter is on.
     */
    fun filteredCachedData(searchString: String): List<LdapContactDataObject> {
        if (searchString.isEmpty()) {
            return mDirectorySearchData
        } else {
            val filteredList = ArrayList<LdapContactDataObject>()
            for (contact in mDirectorySearchData) {
                if (settings.getBool(ESetting.LdapFilterDisplayName) && contact.nickName.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterFirstName) && contact.firstName.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterLastName) && contact.lastName.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterSoftphone) && contact.softphone.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterJobTitle) && contact.jobTitle.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterDepartment) && contact.department.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterCity) && contact.city.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterWorkPhone) && contact.businessPhoneNumber.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterOfficePhone) && contact.officePhoneNumber.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterHomePhone) && contact.homePhoneNumber.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterMobilePhone) && contact.mobile.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterEmail) && contact.emailAddress.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                } else if (settings.getBool(ESetting.LdapFilterJabber) && contact.jabber.startsWith(searchString, ignoreCase = true)) {
                    filteredList.add(contact)
                }
            }
            return filteredList
        }
    }

}
