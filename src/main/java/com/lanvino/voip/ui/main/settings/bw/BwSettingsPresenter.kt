/*
 * Presents a settings screen for the server-side call services of one chosen account. It reads the
 * account and seven service objects from broadworksModule into fields, answers the preference
 * framework's value, visibility, list and dynamic-row queries from those fields, and writes edits
 * back into them. Each edit schedules that service's Runnable on a main-thread Handler, and
 * rescheduling cancels the pending post, so a burst of edits within UPDATE_DELAY produces a single
 * push of the latest field state. onSubscribe loads data before attaching as an observer, and the
 * observer callbacks reload every field and fire REFRESH so the screen redraws from fresh objects.
 */
package com.lanvino.voip.ui.main.settings.bw

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.broadworks.IBroadworksObserver
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.controller.settings.gui.IGuiElement
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhere
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhereLocation
import com.lanvino.common.util.broadworks.`object`.CallForwardingAlways
import com.lanvino.common.util.broadworks.`object`.CallForwardingBusy
import com.lanvino.common.util.broadworks.`object`.CallForwardingNoAnswer
import com.lanvino.common.util.broadworks.`object`.DoNotDisturb
import com.lanvino.common.util.broadworks.`object`.Location
import com.lanvino.common.util.broadworks.`object`.RemoteOffice
import com.lanvino.common.util.broadworks.`object`.SimRingLocation
import com.lanvino.common.util.broadworks.`object`.SimultaneousRingPersonal
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.settings.AbstractPreferencePresenter
import java.util.AbstractList
import java.util.AbstractMap
import java.util.EnumMap

/**
 * Implements IBroadworksObserver so onDataChanged and onReloadDataFinished can reload the fields;
 * the observer is attached only between onSubscribe and onUnsubscribe.
 */
class BwSettingsPresenter : AbstractPreferencePresenter(), IBroadworksObserver {

    /**
     * These getters read BriaGraph on every access instead of caching a reference, so each call
     * sees the instance the graph holds at that moment.
     */
    private val settings: Settings
        get() = BriaGraph.settings
    private val accounts: IAccounts
        get() = BriaGraph.accounts
    /**
     * Nullable; the ?. calls below become no-ops when it is null.
     */
    private val broadworksModule: BroadworksModule?
        get() = BriaGraph.broadWorksModule
    private val guiVisibilityStore: GuiVisibilityStore
        get() = BriaGraph.guiVisibilityStore

    /**
     * Account whose settings are shown, or null when none is set. The username, password and
     * nickname rows read through mTransaction and only when this is non-null.
     */
    private var mBWAccount: Account? = null
    /**
     * Pending edit of mBWAccount's data; username and password edits are written here and
     * committed later by mUpdateAccountRunnable through accounts.updateAccount.
     */
    private var mTransaction: AccountData.Transaction? = null
    /**
     * This and the six fields below hold the service objects fetched by loadBroadworksData. Edits
     * mutate them in place and the update runnables hand the same objects back to
     * broadworksModule. A null field makes its rows show inactive, empty or false and turns edits
     * to them into no-ops.
     */
    private var mAnywhere: BroadWorksAnywhere? = null
    private var mCallForwardingAlways: CallForwardingAlways? = null
    private var mCallForwardingBusy: CallForwardingBusy? = null
    private var mCallForwardingNoAnswer: CallForwardingNoAnswer? = null
    private var mDoNotDisturb: DoNotDisturb? = null
    private var mRemoteOffice: RemoteOffice? = null
    private var mSimultaneousRing: SimultaneousRingPersonal? = null

    /**
     * Kind of check applied by validate; PhoneNumber is the only one.
     */
    private enum class EValidateMethod {
        PhoneNumber
    }

    /**
     * Extra presenter event; removeDynamicElement fires it with a localized message string as
     * payload.
     */
    enum class Events : IPresenterEventTypeEnum {
        SHOW_MESSAGE_LONG
    }

    /**
     * Element-to-check table, filled once in onCreate. validate looks up the element and then its
     * parent, so rows inside the dynamic number groups inherit their group's entry.
     */
    private val mValidateMethods: AbstractMap<EGuiElement, EValidateMethod> = EnumMap<EGuiElement, EValidateMethod>(EGuiElement::class.java)

    override fun onCreate() {
        super.onCreate()
        mValidateMethods.put(EGuiElement.BWAnywhereNumbers, EValidateMethod.PhoneNumber)
        mValidateMethods.put(EGuiElement.BWCFAlwaysNumber, EValidateMethod.PhoneNumber)
        mValidateMethods.put(EGuiElement.BWCFBusyNumber, EValidateMethod.PhoneNumber)
        mValidateMethods.put(EGuiElement.BWCFNoAnswerNumber, EValidateMethod.PhoneNumber)
        mValidateMethods.put(EGuiElement.BWRemoteOfficeNumber, EValidateMethod.PhoneNumber)
        mValidateMethods.put(EGuiElement.BWSimultaneousRingNumbers, EValidateMethod.PhoneNumber)
    }

    /**
     * Fields are filled before the observer is attached, so the first draw reads loaded objects;
     * afterwards onDataChanged and onReloadDataFinished keep them current.
     */
    override fun onSubscribe() {
        super.onSubscribe()
        loadBroadworksData()
        broadworksModule?.getObservable()?.attachWeakObserver(this)
    }

    /**
     * Detaches before super.onUnsubscribe. Posted update runnables are not cancelled here, so
     * edits made just before leaving are still pushed after their delay.
     */
    override fun onUnsubscribe() {
        broadworksModule?.getObservable()?.detachObserver(this)
        super.onUnsubscribe()
    }

    /**
     * Returns an empty set, so no ESetting is reported as affecting visibility on this screen;
     * service support is checked in getPreferenceVisibility instead.
     */
    override fun getSettingsThatInfluenceVisibilities(): Set<Any> = HashSet<ESetting>()

    override fun getVisibilities(): Map<EGuiElement, EGuiVisibility> = guiVisibilityStore.getGuiVisibilities()

    /**
     * Starts from the inherited visibility and only downgrades it to Hidden when broadworksModule
     * reports the matching service name as unsupported; a supported service keeps whatever super
     * returned, and other elements pass through unchanged.
     */
    override fun getPreferenceVisibility(preference: IGuiElement): EGuiVisibility {
        var vis = super.getPreferenceVisibility(preference)
        if (preference === EGuiElement.BroadworksAnywhere) {
            if (!broadworksModule!!.isServiceSupported("BroadWorks Anywhere")) vis = EGuiVisibility.Hidden
        } else if (preference === EGuiElement.BroadworksCallForwardAlways) {
            if (!broadworksModule!!.isServiceSupported("Call Forwarding Always")) vis = EGuiVisibility.Hidden
        } else if (preference === EGuiElement.BroadworksCallForwardBusy) {
            if (!broadworksModule!!.isServiceSupported("Call Forwarding Busy")) vis = EGuiVisibility.Hidden
        } else if (preference === EGuiElement.BroadworksCallForwardNoAnswer) {
            if (!broadworksModule!!.isServiceSupported("Call Forwarding No Answer")) vis = EGuiVisibility.Hidden
        } else if (preference === EGuiElement.BroadworksDoNotDisturb) {
            if (!broadworksModule!!.isServiceSupported("Do Not Disturb")) vis = EGuiVisibility.Hidden
        } else if (preference === EGuiElement.BroadworksRemoteOffice) {
            if (!broadworksModule!!.isServiceSupported("Remote Office")) vis = EGuiVisibility.Hidden
        } else if (preference === EGuiElement.BroadworksSimultaneousRing) {
            if (!broadworksModule!!.isServiceSupported("Simultaneous Ring Personal")) vis = EGuiVisibility.Hidden
        }
        return vis
    }

    /**
     * True for the account chooser and the ring-count list, whose entries are built in
     * updateListPreferenceEntries; every other element defers to super.
     */
    override fun shouldUpdateListPreferenceEntries(listPreference: IGuiElement): Boolean = listPreference === EGuiElement.BWChooseAccount || listPreference === EGuiElement.BWCFNoAnswerNumOfRings || super.shouldUpdateListPreferenceEntries(listPreference)

    /**
     * Both lists are cleared and refilled in step, so entries[i] is the label shown for
     * entryValues[i].
     */
    override fun updateListPreferenceEntries(listPreference: IGuiElement, entries: AbstractList<String?>, entryValues: AbstractList<String?>) {
        if (listPreference === EGuiElement.BWChooseAccount) {
            entries.clear()
            entryValues.clear()
            // Only enabled accounts are offered; the label is the AccountName setting and the
            // value is the identifier that updateStringValue later passes to accounts.getAccount.
            for (account in accounts.getAccounts()) {
                if (account.isEnabled()) {
                    entries.add(account.getStr(EAccountSetting.AccountName))
                    entryValues.add(account.getIdentifier())
                }
            }
        } else if (listPreference === EGuiElement.BWCFNoAnswerNumOfRings) {
            entries.clear()
            entryValues.clear()

            // Ring-count choices. Index 0 is the label None, which gets the value 0; every other
            // label is its own value, e.g. index 1 gives entry 2 with value 2. There is no choice
            // for a single ring.
            val numOfRings = arrayOf<String?>(
                    "None",
                    "2",
                    "3",
                    "4",
                    "5",
                    "6",
                    "7",
                    "8",
                    "9",
                    "10",
                    "11",
                    "12",
                    "13",
                    "14",
                    "15",
                    "16",
                    "17",
                    "18",
                    "19",
                    "20")

            for (i in numOfRings.indices) {
                entries.add(numOfRings[i])
                if (i == 0) {
                    entryValues.add("0")
                } else {
                    entryValues.add(numOfRings[i])
                }
            }
        }
    }

    /**
     * Row counts for the two dynamic number groups come from the loaded location lists; a missing
     * list gives 0, while a missing service object falls through to super.
     */
    override fun getDynamicCount(dynamicGroup: IGuiElement): Int {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
            if (mAnywhere != null) {
                return (if (mAnywhere!!.getLocations() != null) mAnywhere!!.getLocations()?.getLocationCount() else 0)!!
            }
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            if (mSimultaneousRing != null) {
                return (if (mSimultaneousRing!!.getSimRingLocations() != null) mSimultaneousRing!!.getSimRingLocations()!!.getSimRingLocationCount() else 0)!!
            }
        }
        return super.getDynamicCount(dynamicGroup)
    }

    /**
     * Appends a local entry with an empty number and schedules nothing; the row reaches the server
     * only when a later edit in its group schedules an update.
     */
    override fun addDynamicElement(dynamicGroup: IGuiElement) {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
            if (mAnywhere != null) {
                val location = Location()
                location.setActive(true)
                location.setPhoneNumber("")
                location.setDescription("BroadWorks anywhere location created from Bria Mobile for BroadWorks.")
                // mUpdateBwAnywhereRunnable skips empty numbers, so this placeholder creates no
                // server location until a number is typed into it.
                mAnywhere!!.getLocations().addLocation(location)
            }
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            if (mSimultaneousRing != null) {
                val location = SimRingLocation()
                location.setAddress("")
                location.setAnswerConfirmationRequired(true)
                mSimultaneousRing!!.getSimRingLocations().addSimRingLocation(location)
            }
        }
    }

    /**
     * Removes a row by index from the local list and schedules the group's push; an Anywhere
     * removal becomes a server deletion in mUpdateBwAnywhereRunnable because that number is no
     * longer in the local list.
     */
    override fun removeDynamicElement(dynamicGroup: IGuiElement, index: Int) {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
            if (mAnywhere != null) {
                mAnywhere!!.getLocations().removeLocationAt(index)
                updateBwAnywhere()
            }
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            if (mSimultaneousRing != null) {
                // Simultaneous ring keeps at least one location: with one left the removal is
                // refused whatever index was asked for, REFRESH redraws the screen from the
                // unchanged list, and the long message explains why.
                if (mSimultaneousRing!!.getSimRingLocations()!!.getSimRingLocationCount() == 1) {
                    firePresenterEvent(AbstractPreferencePresenter.Events.REFRESH)
                    firePresenterEvent(Events.SHOW_MESSAGE_LONG, getString(R.string.tSimultaneousRingNumberRemoveError))
                    return
                }
                mSimultaneousRing!!.getSimRingLocations().removeSimRingLocationAt(index)
                updateSimultaneousRing()
            }
        }
    }

    /**
     * Re-reads the chosen account and every service object from broadworksModule, replacing the
     * fields. Because the runnables read the fields when they run, a reload between an edit and
     * its delayed push makes that push send the newly loaded object.
     */
    private fun loadBroadworksData() {
        // Only the account lookup is guarded; a failure here is logged and the service objects
        // below are still loaded.
        try {
            mBWAccount = broadworksModule?.broadWorksAccount
            mTransaction = mBWAccount?.getData()?.getTransaction()
        } catch (e: Exception) {
            Log.fail(TAG, "", e)
        }

        // With no module all seven fields become null, which makes their rows read inactive, empty
        // or false and their edits no-ops.
        mAnywhere = broadworksModule?.getBroadWorksAnywhere()
        mCallForwardingAlways = broadworksModule?.getCallForwardingAlways()
        mCallForwardingBusy = broadworksModule?.getCallForwardingBusy()
        mCallForwardingNoAnswer = broadworksModule?.getCallForwardingNoAnswer()
        mDoNotDisturb = broadworksModule?.getDoNotDisturb()
        mRemoteOffice = broadworksModule?.getRemoteOffice()
        mSimultaneousRing = broadworksModule?.getSimultaneousRingPersonal()
    }

    /**
     * Status rows for the six services show the localized active or inactive label, with inactive
     * also for a missing object. Text rows return the stored value; an unhandled element, or one
     * whose object or account is null, returns an empty string.
     */
    public override fun getStringValue(preference: IGuiElement?): String {
        if (preference === EGuiElement.BroadworksCallForwardAlways) {
            return getString(if (mCallForwardingAlways != null) (if (mCallForwardingAlways!!.isActive()) R.string.t_active else R.string.t_inactive) else R.string.t_inactive)
        } else if (preference === EGuiElement.BroadworksCallForwardBusy) {
            return getString(if (mCallForwardingBusy != null) (if (mCallForwardingBusy!!.isActive()) R.string.t_active else R.string.t_inactive) else R.string.t_inactive)
        } else if (preference === EGuiElement.BroadworksCallForwardNoAnswer) {
            return getString(if (mCallForwardingNoAnswer != null) (if (mCallForwardingNoAnswer!!.isActive()) R.string.t_active else R.string.t_inactive) else R.string.t_inactive)
        } else if (preference === EGuiElement.BroadworksDoNotDisturb) {
            return getString(if (mDoNotDisturb != null) (if (mDoNotDisturb!!.isActive()) R.string.t_active else R.string.t_inactive) else R.string.t_inactive)
        } else if (preference === EGuiElement.BroadworksRemoteOffice) {
            return getString(if (mRemoteOffice != null) (if (mRemoteOffice!!.isActive()) R.string.t_active else R.string.t_inactive) else R.string.t_inactive)
        } else if (preference === EGuiElement.BroadworksSimultaneousRing) {
            return getString(if (mSimultaneousRing != null) (if (mSimultaneousRing!!.isActive()) R.string.t_active else R.string.t_inactive) else R.string.t_inactive)
        } else if (preference === EGuiElement.BWXspServer) {
            // The server address comes from global settings rather than the account transaction.
            return settings.getStr(ESetting.BroadWorksXsiServer)!!
        } else if (preference === EGuiElement.BWChooseAccount) {
            if (mBWAccount != null) {
                // Account rows read the pending transaction, so they show edits made on this
                // screen before mUpdateAccountRunnable commits them.
                return mTransaction!!.getNickname()!!
            }
        } else if (preference === EGuiElement.BWUsername) {
            if (mBWAccount != null) {
                return mTransaction!!.getStr(EAccountSetting.BwUserName)!!
            }
        } else if (preference === EGuiElement.BWPassword) {
            if (mBWAccount != null) {
                return mTransaction!!.getStr(EAccountSetting.BwPassword)!!
            }
        } else if (preference === EGuiElement.BWCFAlwaysNumber) {
            if (mCallForwardingAlways != null) {
                return mCallForwardingAlways!!.getForwardToPhoneNumber()!!
            }
        } else if (preference === EGuiElement.BWCFBusyNumber) {
            if (mCallForwardingBusy != null) {
                return mCallForwardingBusy!!.getForwardToPhoneNumber()!!
            }
        } else if (preference === EGuiElement.BWCFNoAnswerNumber) {
            if (mCallForwardingNoAnswer != null) {
                return mCallForwardingNoAnswer!!.getForwardToPhoneNumber()!!
            }
        } else if (preference === EGuiElement.BWCFNoAnswerNumOfRings) {
            if (mCallForwardingNoAnswer != null) {
                // Returned as the string stored on the object, which matches the entryValues built
                // above, e.g. 0 for None.
                return mCallForwardingNoAnswer!!.getNumberOfRings()!!
            }
        } else if (preference === EGuiElement.BWRemoteOfficeNumber) {
            if (mRemoteOffice != null) {
                return mRemoteOffice!!.getRemoteOfficeNumber()!!
            }
        }

        return ""
    }

    /**
     * Dynamic rows read the index-th location's phone number for Anywhere or its address for
     * simultaneous ring; other groups, or a missing object, go to super.
     */
    override fun getStringValue(dynamicGroup: IGuiElement, index: Int): String {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
            if (mAnywhere != null) {
                return mAnywhere!!.getLocations()?.getLocation(index)?.getPhoneNumber()!!
            }
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            if (mSimultaneousRing != null) {
                return mSimultaneousRing!!.getSimRingLocations()?.getSimRingLocation(index)?.getAddress()!!
            }
        }
        return super.getStringValue(dynamicGroup, index)
    }

    /**
     * Unhandled elements and missing service objects read as false.
     */
    override fun getBoolValue(preference: IGuiElement): Boolean {
        if (preference === EGuiElement.BWEnterpriseCallsEnabled) {
            // Kept in global settings, not on a service object.
            return settings.getBool(ESetting.BroadWorksEnterpriseCall)
        } else if (preference === EGuiElement.BWAnywhereEnabled) {
            if (mAnywhere != null) {
                return mAnywhere!!.isAlertAllLocationsForClickToDialCalls()!!
            }
        } else if (preference === EGuiElement.BWCFAlwaysEnabled) {
            if (mCallForwardingAlways != null) {
                return mCallForwardingAlways!!.isActive()
            }
        } else if (preference === EGuiElement.BWCFAlwaysRingSplash) {
            if (mCallForwardingAlways != null) {
                return mCallForwardingAlways!!.isRingSplash()!!
            }
        } else if (preference === EGuiElement.BWCFBusyEnabled) {
            if (mCallForwardingBusy != null) {
                return mCallForwardingBusy!!.isActive()
            }
        } else if (preference === EGuiElement.BWCFNoAnswerEnabled) {
            if (mCallForwardingNoAnswer != null) {
                return mCallForwardingNoAnswer!!.isActive()
            }
        } else if (preference === EGuiElement.BWDndEnabled) {
            if (mDoNotDisturb != null) {
                return mDoNotDisturb!!.isActive()
            }
        } else if (preference === EGuiElement.BWDndRingSplash) {
            if (mDoNotDisturb != null) {
                return mDoNotDisturb!!.isRingSplash()!!
            }
        } else if (preference === EGuiElement.BWRemoteOfficeEnabled) {
            if (mRemoteOffice != null) {
                return mRemoteOffice!!.isActive()
            }
        } else if (preference === EGuiElement.BWSimultaneousRingEnabled) {
            if (mSimultaneousRing != null) {
                return mSimultaneousRing!!.isActive()
            }
        } else if (preference === EGuiElement.BWSimultaneousRingDoNotRingOnCall) {
            if (mSimultaneousRing != null) {
                // The incoming-calls policy is held as text; the switch reads on when that text
                // equals the localized do-not-ring string, ignoring case, which is the text
                // updateBoolValue writes when it is turned on.
                return mSimultaneousRing!!.getIncomingCalls().equals(getString(R.string.t_do_not_ring_if_i_am_already_on_call), true)
            }
        }
        return false
    }

    /**
     * Writes the edit into the field it belongs to and schedules only that service's push;
     * super.updateStringValue runs afterwards for every element, handled or not.
     */
    override fun updateStringValue(preference: IGuiElement, value: String) {
        if (preference === EGuiElement.BWXspServer) {
            settings.set(ESetting.BroadWorksXsiServer, value)
        } else if (preference === EGuiElement.BWChooseAccount) {
            // Acts only on a real change, so reselecting the current account does nothing. The new
            // transaction replaces the old one, REFRESH makes the account rows re-read it, and
            // updateAccount later saves the id and reloads all data. An identifier the accounts
            // store does not know leaves mBWAccount null, which stores a null account id when the
            // update runs.
            if (mBWAccount == null || mBWAccount!!.getIdentifier() != value) {
                mBWAccount = accounts.getAccount(value)
                mTransaction = mBWAccount?.getData()?.getTransaction()
                firePresenterEvent(AbstractPreferencePresenter.Events.REFRESH)
                updateAccount()
            }
        } else if (preference === EGuiElement.BWUsername) {
            if (mBWAccount != null) {
                // Goes into the transaction only; it reaches the account when
                // mUpdateAccountRunnable calls accounts.updateAccount.
                mTransaction!!.set(EAccountSetting.BwUserName, value)
                updateAccount()
            }
        } else if (preference === EGuiElement.BWPassword) {
            if (mBWAccount != null) {
                mTransaction!!.set(EAccountSetting.BwPassword, value)
                updateAccount()
            }
        } else if (preference === EGuiElement.BWCFAlwaysNumber) {
            if (mCallForwardingAlways != null) {
                mCallForwardingAlways!!.setForwardToPhoneNumber(value)
                updateCFAlways()
            }
        } else if (preference === EGuiElement.BWCFBusyNumber) {
            if (mCallForwardingBusy != null) {
                mCallForwardingBusy!!.setForwardToPhoneNumber(value)
                updateCFBusy()
            }
        } else if (preference === EGuiElement.BWCFNoAnswerNumber) {
            if (mCallForwardingNoAnswer != null) {
                mCallForwardingNoAnswer!!.setForwardToPhoneNumber(value)
                updateCFNoAnswer()
            }
        } else if (preference === EGuiElement.BWCFNoAnswerNumOfRings) {
            if (mCallForwardingNoAnswer != null) {
                // value is an entryValues string from the ring-count list, so None arrives as 0.
                mCallForwardingNoAnswer!!.setNumberOfRings(value)
                updateCFNoAnswer()
            }
        } else if (preference === EGuiElement.BWRemoteOfficeNumber) {
            if (mRemoteOffice != null) {
                mRemoteOffice!!.setRemoteOfficeNumber(value)
                updateRemoteOffice()
            }
        }
        super.updateStringValue(preference, value)
    }

    /**
     * Edits one number in place by index and schedules the group's push.
     */
    override fun updateStringValue(dynamicGroup: IGuiElement, index: Int, value: String) {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
            if (mAnywhere != null) {
                mAnywhere!!.getLocations().getLocation(index).setPhoneNumber(value)
                updateBwAnywhere()
            }
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            if (mSimultaneousRing != null) {
                mSimultaneousRing!!.getSimRingLocations().getSimRingLocation(index).setAddress(value)
                updateSimultaneousRing()
            }
        }
    }

    /**
     * Mirrors updateStringValue for switches: only the touched service is rescheduled, and
     * super.updateBoolValue runs for every element.
     */
    override fun updateBoolValue(preference: IGuiElement, value: Boolean) {
        if (preference === EGuiElement.BWEnterpriseCallsEnabled) {
            settings.set(ESetting.BroadWorksEnterpriseCall, value)
        } else if (preference === EGuiElement.BWAnywhereEnabled) {
            if (mAnywhere != null) {
                mAnywhere!!.setAlertAllLocationsForClickToDialCalls(value)
                updateBwAnywhere()
            }
        } else if (preference === EGuiElement.BWCFAlwaysEnabled) {
            if (mCallForwardingAlways != null) {
                mCallForwardingAlways!!.setActive(value)
                updateCFAlways()
            }
        } else if (preference === EGuiElement.BWCFAlwaysRingSplash) {
            if (mCallForwardingAlways != null) {
                mCallForwardingAlways!!.setRingSplash(value)
                updateCFAlways()
            }
        } else if (preference === EGuiElement.BWCFBusyEnabled) {
            if (mCallForwardingBusy != null) {
                mCallForwardingBusy!!.setActive(value)
                updateCFBusy()
            }
        } else if (preference === EGuiElement.BWCFNoAnswerEnabled) {
            if (mCallForwardingNoAnswer != null) {
                mCallForwardingNoAnswer!!.setActive(value)
                updateCFNoAnswer()
            }
        } else if (preference === EGuiElement.BWDndEnabled) {
            if (mDoNotDisturb != null) {
                mDoNotDisturb!!.setActive(value)
                updateDnd()
            }
        } else if (preference === EGuiElement.BWDndRingSplash) {
            if (mDoNotDisturb != null) {
                mDoNotDisturb!!.setRingSplash(value)
                updateDnd()
            }
        } else if (preference === EGuiElement.BWRemoteOfficeEnabled) {
            if (mRemoteOffice != null) {
                mRemoteOffice!!.setActive(value)
                updateRemoteOffice()
            }
        } else if (preference === EGuiElement.BWSimultaneousRingEnabled) {
            if (mSimultaneousRing != null) {
                mSimultaneousRing!!.setActive(value)
                updateSimultaneousRing()
            }
        } else if (preference === EGuiElement.BWSimultaneousRingDoNotRingOnCall) {
            if (mSimultaneousRing != null) {
                // Stores the localized text for the chosen policy rather than a flag; getBoolValue
                // reads it back by comparing with the same resource string.
                mSimultaneousRing!!.setIncomingCalls(getString(if (value) R.string.t_do_not_ring_if_i_am_already_on_call else R.string.t_ring_for_all_incoming_calls))
                updateSimultaneousRing()
            }
        }
        super.updateBoolValue(preference, value)
    }

    /**
     * The BWCFAlwaysEnabled case comes first and ignores value, checking the stored forwarding
     * number instead, so the switch fails validation whenever that number is empty, whatever the
     * new switch value. Then the element, or failing that its parent, picks a check from
     * mValidateMethods; anything unmapped goes to super.
     */
    override fun validate(preference: IGuiElement, value: Any): ValidateResult {
        if (preference is EGuiElement) {
            when (preference) {
                // Enabling call forward always validates the stored forwarding number
                EGuiElement.BWCFAlwaysEnabled -> return validatePhoneNumber(getStringValue(EGuiElement.BWCFAlwaysNumber))
                else -> {}
            }
        }

        // A row inside BWAnywhereNumbers is not itself in the map, so the parent lookup finds
        // PhoneNumber for it.
        var method: EValidateMethod? = mValidateMethods[preference]
        if (method == null) {
            method = mValidateMethods[preference.getParent()]
        }
        if (method != null) {
            when (method) {
                EValidateMethod.PhoneNumber -> return validatePhoneNumber(value)
            }
        }

        return super.validate(preference, value)
    }

    /**
     * Only an empty String fails, with a message built from the tEnterThe template; null,
     * non-String values and any non-empty text are valid, so the check does not look at digits.
     */
    private fun validatePhoneNumber(value: Any?): ValidateResult {
        val result = ValidateResult()
        if (value is String && TextUtils.isEmpty(value)) {
            result.valid = false
            result.message = getString(R.string.tEnterThe, getString(R.string.tEnterPhoneNumber))
        }
        return result
    }

    /**
     * Main-looper Handler: every update runnable runs on the main thread, and removeCallbacks on
     * this Handler is what debounces repeated edits.
     */
    private val mUpdateHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Saves the chosen account id in global settings, or null when none is chosen, commits the
     * pending transaction when both account and transaction exist, then asks broadworksModule to
     * reload all data.
     */
    private val mUpdateAccountRunnable: Runnable = object : Runnable {
        override fun run() {
            settings.set(ESetting.BroadWorksAccountId, if (mBWAccount != null) mBWAccount!!.getIdentifier() else null)
            if (mBWAccount != null && mTransaction != null) accounts.updateAccount(mBWAccount!!, mTransaction!!)
            broadworksModule?.reloadAllBroadWorksData()
        }
    }

    /**
     * Reconciles the module's current Anywhere object with mAnywhere by phone number instead of
     * sending the list whole. Example: local numbers 100, empty and 200 against current 200 and
     * 300 create 100, delete 300, keep 200 and ignore the empty one. Finally the current object,
     * carrying the copied alert flag, is pushed with setBroadWorksAnywhere.
     */
    private val mUpdateBwAnywhereRunnable: Runnable = object : Runnable {
        override fun run() {
            val curAnywhere: BroadWorksAnywhere? = broadworksModule?.getBroadWorksAnywhere()
            // Nothing is pushed when either object is missing, not even the alert flag.
            if (curAnywhere != null && mAnywhere != null) {
                curAnywhere.setAlertAllLocationsForClickToDialCalls(mAnywhere!!.isAlertAllLocationsForClickToDialCalls())

                // just make sure we add all new number
                for (numLocation in mAnywhere!!.getLocations()!!.getLocation()!!) {
                    // Empty numbers are skipped, so placeholder rows never create a server
                    // location.
                    if (!TextUtils.isEmpty(numLocation.getPhoneNumber())) {
                        // Linear scan of the current locations that stops at the first equal
                        // number, so duplicate numbers on either side count as a single match.
                        var foundLocation: Boolean = false
                        val iter: Iterator<Location?>? = curAnywhere.getLocations()?.iterateLocation()
                        while (iter!!.hasNext() && !foundLocation) {
                            val anywhereLocation: Location? = iter.next()
                            if (anywhereLocation!!.getPhoneNumber() == numLocation.getPhoneNumber()) {
                                foundLocation = true
                            }
                        }

                        if (!foundLocation) {
                            //Create new bw anywhere location
                            val anywhereLocation: BroadWorksAnywhereLocation = BroadWorksAnywhereLocation()
                            // New locations are created one at a time with fixed options: active,
                            // no diversion inhibitor, no answer confirmation and no call control.
                            anywhereLocation.setActive(true)
                            anywhereLocation.setPhoneNumber(numLocation.getPhoneNumber())
                            anywhereLocation.setDescription("BroadWorks anywhere location created from Bria Android for BroadWorks.")
                            anywhereLocation.setUseDiversionInhibitor(false)
                            anywhereLocation.setAnswerConfirmationRequired(false)
                            anywhereLocation.setBroadworksCallControl(false)

                            try {
                                // A failed create is logged and the loop continues with the next
                                // number.
                                broadworksModule?.createBWBroadWorksAnywhereLocation(anywhereLocation)
                            } catch (e: java.lang.Exception) {
                                Log.d(TAG, "Error while creating BroadWorks location")
                            }
                        }
                    }
                }

                // remove from curAnywhere old locations which no longer exists
                for (anywhereLocation in curAnywhere.getLocations()!!.iterateLocation().asSequence()) {
                    // Second pass deletes, by phone number, each current location that no
                    // non-empty local number matches; a failed delete is logged and the remaining
                    // locations are still checked.
                    var foundLocation: Boolean = false
                    // if number matches in curAnywhere then don't remove it
                    for (numLocation in mAnywhere!!.getLocations()!!.getLocation()!!) {
                        if (!TextUtils.isEmpty(numLocation.getPhoneNumber()) &&
                                anywhereLocation!!.getPhoneNumber() == numLocation.getPhoneNumber()) {
                            foundLocation = true
                            break
                        }
                    }

                    if (!foundLocation) {
                        try {
                            broadworksModule!!.deleteBWBroadWorksAnywhereLocation(anywhereLocation!!.getPhoneNumber())
                        } catch (e: java.lang.Exception) {
                            Log.d(TAG, "Error while deleting BroadWorks location")
                        }
                    }
                }
                try {
                    // Pushed last, after the creates and deletes, so the alert-all flag copied
                    // above is saved with the current object.
                    broadworksModule!!.setBroadWorksAnywhere(curAnywhere)
                } catch (e: Exception) {
                    Log.fail(TAG, "", e)
                }
            }
        }
    }

    /**
     * This and the five runnables below push the whole service object as the field holds it when
     * the runnable runs, not when it was scheduled, and log any exception without retrying.
     */
    private val mUpdateCFAlwaysRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                broadworksModule?.setCallForwardingAlways(mCallForwardingAlways)
            } catch (e: Exception) {
                Log.fail(TAG, "", e)
            }
        }
    }

    private val mUpdateCFBusyRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                broadworksModule?.setCallForwardingBusy(mCallForwardingBusy)
            } catch (e: Exception) {
                Log.fail(TAG, "", e)
            }
        }
    }

    private val mUpdateCFNoAnswerRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                broadworksModule?.setCallForwardingNoAnswer(mCallForwardingNoAnswer)
            } catch (e: Exception) {
                Log.fail(TAG, "", e)
            }
        }
    }

    private val mUpdateDndRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                broadworksModule?.setDoNotDisturb(mDoNotDisturb)
            } catch (e: Exception) {
                Log.fail(TAG, "", e)
            }
        }
    }

    private val mUpdateRemoteOfficeRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                broadworksModule?.setRemoteOffice(mRemoteOffice)
            } catch (e: Exception) {
                Log.fail(TAG, "", e)
            }
        }
    }

    private val mUpdateSimRingRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                broadworksModule?.setSimultaneousRingPersonal(mSimultaneousRing)
            } catch (e: Exception) {
                Log.fail(TAG, "", e)
            }
        }
    }

    /**
     * All eight schedule helpers share this pattern: removing the pending post of the same
     * runnable and posting it again restarts the UPDATE_DELAY countdown, so edits 300 ms apart
     * keep postponing the push until 1000 ms pass with no new edit. Each service has its own
     * runnable, so editing one service never delays another's push.
     */
    private fun updateAccount() {
        mUpdateHandler.removeCallbacks(mUpdateAccountRunnable)
        mUpdateHandler.postDelayed(mUpdateAccountRunnable, UPDATE_DELAY)
    }

    private fun updateBwAnywhere() {
        mUpdateHandler.removeCallbacks(mUpdateBwAnywhereRunnable)
        mUpdateHandler.postDelayed(mUpdateBwAnywhereRunnable, UPDATE_DELAY)
    }

    private fun updateCFAlways() {
        mUpdateHandler.removeCallbacks(mUpdateCFAlwaysRunnable)
        mUpdateHandler.postDelayed(mUpdateCFAlwaysRunnable, UPDATE_DELAY)
    }

    private fun updateCFBusy() {
        mUpdateHandler.removeCallbacks(mUpdateCFBusyRunnable)
        mUpdateHandler.postDelayed(mUpdateCFBusyRunnable, UPDATE_DELAY)
    }

    private fun updateCFNoAnswer() {
        mUpdateHandler.removeCallbacks(mUpdateCFNoAnswerRunnable)
        mUpdateHandler.postDelayed(mUpdateCFNoAnswerRunnable, UPDATE_DELAY)
    }

    private fun updateDnd() {
        mUpdateHandler.removeCallbacks(mUpdateDndRunnable)
        mUpdateHandler.postDelayed(mUpdateDndRunnable, UPDATE_DELAY)
    }

    private fun updateRemoteOffice() {
        mUpdateHandler.removeCallbacks(mUpdateRemoteOfficeRunnable)
        mUpdateHandler.postDelayed(mUpdateRemoteOfficeRunnable, UPDATE_DELAY)
    }

    private fun updateSimultaneousRing() {
        mUpdateHandler.removeCallbacks(mUpdateSimRingRunnable)
        mUpdateHandler.postDelayed(mUpdateSimRingRunnable, UPDATE_DELAY)
    }

    /**
     * Server data changed: every object is re-read and the screen redrawn; an edit still waiting
     * on its delayed push is replaced by the reloaded object, which that push then sends.
     */
    override fun onDataChanged() {
        loadBroadworksData()
        firePresenterEvent(AbstractPreferencePresenter.Events.REFRESH)
    }

    /**
     * Contact list updates do not affect this screen.
     */
    override fun onBWContactListUpdated() {}

    /**
     * Same reload and redraw as onDataChanged.
     */
    override fun onReloadDataFinished() {
        loadBroadworksData()
        firePresenterEvent(AbstractPreferencePresenter.Events.REFRESH)
    }

    /**
     * Empty, like saveData: values are read and written live through the getters and update
     * methods, so there is nothing to prepare or save in bulk.
     */
    override fun prepareData() {}

    override fun saveData() {}

    companion object {
        private const val TAG = "BwSettingsPresenter"
        /**
         * Debounce window in milliseconds, the unit Handler.postDelayed takes.
         */
        private const val UPDATE_DELAY = 1000L
    }
}
