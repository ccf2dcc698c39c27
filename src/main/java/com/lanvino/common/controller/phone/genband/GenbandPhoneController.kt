/*
 * Extends the base phone controller with calling rules driven by the Genband account settings.
 * Outgoing dials pass through callWithDialData, which picks a calling mode from the dial data or
 * the primary account's Wi-Fi or mobile-data setting. Depending on the mode it hands the call to a
 * click-to-call or single-stage-dialing HTTP client on a worker thread, dials a native
 * circuit-switched number, asks the UI for input through a coordinated event, or falls back to the
 * inherited VoIP path. The mode that was actually started is kept in mGenbandSpecificCall, which
 * is reset at the start of each dial. Incoming calls are screened by network type and account
 * flags, and the SIP request strings for "QS" call-grabber and meet-me conference addresses are
 * built here.
 */
package com.lanvino.common.controller.phone.genband

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.helpers.DialPlanHelper
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventType
import com.lanvino.common.controller.phone.DialData
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.javashims.JavaFunction1
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.network.NetworkStateReceiver.ENetworkType
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.sip.SipResponseCode
import com.lanvino.common.util.BriaError
import com.lanvino.common.util.CrashTestUtils
import com.lanvino.common.util.DeviceFeatures
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.common.util.Validator
import com.lanvino.common.util.device.Device
import com.lanvino.common.util.genband.click2call.Click2CallSopiClient
import com.lanvino.common.util.genband.ssd.GenbandCallMode
import com.lanvino.common.util.genband.ssd.ImrnResponseDO
import com.lanvino.common.util.genband.ssd.SingleStageDialingWamClient

class GenbandPhoneController(context: Context, settings: Settings, private val mDeviceFeatures: DeviceFeatures, audioManager: AudioManager?,
                             canUseVideoWithAccount: JavaFunction1<Account, Boolean>?, device: Device?, val networkStateReceiver: NetworkStateReceiver)
    : PhoneController(context, settings, mDeviceFeatures, audioManager, canUseVideoWithAccount, device, networkStateReceiver) {

    companion object {
        private val LOG_TAG = "GenbandPhoneController"
    }

    /**
     * Mode that the last genbandSpecificCall actually launched. It is null when the call goes
     * through the VoIP path, when a handler did not start a call, or when the UI was asked for
     * input. Only the private handlers set it, and genbandSpecificCall reads it to decide its
     * result.
     */
    private var mGenbandSpecificCall: GenbandCallMode? = null
    /**
     * Looked up from BriaGraph on every access rather than cached, so the current toaster instance
     * is used, including from worker threads.
     */
    private val toaster: Toaster get() = BriaGraph.getToaster()

    /**
     * The "QS" suffix appended to the meet-me URI is the same marker that
     * isGenbandMeetMeConference accepts. For example, a configured URI "conf" dials "confQS", so
     * rearrangeCallingString later replaces it with the full meet-me URI.
     */
    override fun meetMeConference(account: Account?): String {
        val call = if (account != null && account.state == ERegistrationState.Registered) {
            call7Params(account.getStr(EAccountSetting.GenbandAccMeetMeConferenceSipUri) + "QS", account, null, false, false, false, null)
        } else {
            Log.d(LOG_TAG, "Cannot use  meet-me-conference while account is not registered!")
            false
        }
        // An empty string means success. Otherwise the last call error's description is returned,
        // or a fixed message if no error was recorded.
        return if (call) "" else if (lastError != null) lastError!!.description else "meetMeConference : can not place call!"
    }

    /**
     * A NONE network gives false. On a MOBILE network the result is true only when both the
     * Disable3gCallAcc and DisableVoipCallsAcc flags of the primary account are set. Every other
     * network type gives true.
     */
    override fun isVoIPOutgoingCallAvailable(): Boolean {
        val mAccounts = this.mAccounts
        val account = mAccounts.primaryAccount

        return when (networkStateReceiver.activeNetworkEvent.networkType) {
            NetworkStateReceiver.ENetworkType.NONE ->
                return false

            NetworkStateReceiver.ENetworkType.MOBILE ->
                account!!.getBool(EAccountSetting.Disable3gCallAcc) && account.getBool(EAccountSetting.DisableVoipCallsAcc)

            else ->
                true
        }
    }

    /**
     * True when the remote address is either a call-grabber target or a meet-me "QS" address.
     * rearrangeCallingString uses this to keep such addresses out of the call-log number.
     */
    override fun genbandQSfeature(remoteAddress: String): Boolean {
        return isCallGrabberEnabled(remoteAddress) || isGenbandMeetMeConference(remoteAddress)
    }

    /**
     * Makes two independent exact-string checks, each gated by its own account flag. The grab SIP
     * URI counts only when GenbandAccEnableCallGrabber is set, and the grabber CS number counts
     * only when GenbandAccGrabCallEnabled is set. An unregistered or missing primary account
     * always gives false.
     */
    override fun isCallGrabberEnabled(remoteAddress: String): Boolean {
        val mAccounts = this.mAccounts
        mAccounts.primaryAccount?.let { account ->
            if (account.state == ERegistrationState.Registered) {
                val enableCallGrabber = account.getBool(EAccountSetting.GenbandAccEnableCallGrabber)
                val grabCallEnabled = account.getBool(EAccountSetting.GenbandAccGrabCallEnabled)
                if (enableCallGrabber) {
                    val grabCallSipUri = account.getStr(EAccountSetting.GenbandAccGrabCallSipUri)
                    if (grabCallSipUri != null && grabCallSipUri == remoteAddress) {
                        Log.d(LOG_TAG, "Remote address matches Call Grabber uri.")
                        return true
                    }
                }
                if (grabCallEnabled) {
                    val grabberCsNumber = account.getStr(EAccountSetting.GenbandAccGrabberCSNumber)
                    if (grabberCsNumber != null && grabberCsNumber == remoteAddress) {
                        Log.d(LOG_TAG, "Remote address matches Push to VoIP number.")
                        return true
                    }
                }
                return false
            }
        }

        Log.w(LOG_TAG, "Primary account is null or not registered!")
        return false
    }

    /**
     * Picks a transport for call grabbing. If VoIP is requested, a network is present and an
     * account is given, it places a SIP call to the grab URI, labelled with the call-grabber
     * string. Otherwise, on a mobile network, it dials the grabber circuit-switched number
     * natively. Any other case gives an error string. As with meetMeConference, an empty return
     * means the SIP call was placed.
     */
    override fun callGrabber(account: Account?, voip: Boolean): String {
        if (voip && mNetworkStateReceiver.activeNetworkEvent.hasNetwork && account != null) {
            val destinationSipUri = account.getStr(EAccountSetting.GenbandAccGrabCallSipUri)
            val successStatus = call7Params(destinationSipUri, account, context.getString(R.string.tCallGrabberItem), false, false, false, null)
            return if (successStatus) "" else if (lastError != null) lastError!!.description else "can not place call!"
        } else if (mNetworkStateReceiver.activeNetworkEvent.networkType == NetworkStateReceiver.ENetworkType.MOBILE) {
            val destinationCSNumber = account?.getStr(EAccountSetting.GenbandAccGrabberCSNumber)
            dialNative(destinationCSNumber)
            return "dial native - cs number"
        } else {
            Log.e(LOG_TAG, "Failed to establish callGrabber call!")
            return "Failed to establish callGrabber call!"
        }
    }

    /**
     * Lets callers find out which Genband mode the most recent dial used.
     */
    override fun getGenbandSpecificCallCode(): GenbandCallMode? {
        return mGenbandSpecificCall
    }

    /**
     * Makes its checks in order and stops with a toast at the first failure: grab calling enabled,
     * a native cellular call in progress, and a non-empty grab SIP URI. Only then does it place
     * the SIP call, and a failed call shows the last error, if any. A null account does nothing.
     */
    override fun pushToVoIP(account: Account?) {
        account?.let {
            if (!it.getBool(EAccountSetting.GenbandAccGrabCallEnabled)) {
                toaster.toastLongWhenInBackgroundOrForeground(context.getString(R.string.tGrabCallCannot))
                return
            }

            if (!isNativeCallInProgress) {
                toaster.toastLongWhenInBackgroundOrForeground(context.getString(R.string.tNoCellCallInProgress))
                return
            }

            val sipUri = it.getStr(EAccountSetting.GenbandAccGrabCallSipUri)
            if (sipUri.isNullOrEmpty()) {
                toaster.toastLongWhenInBackgroundOrForeground(context.getString(R.string.tInvalidSipUri))
                return
            }

            if (!call(sipUri, account, null, false, true, CallData.ECallType.Generic, false)) {
                if (lastError != null)
                    toaster.toastLongWhenInBackgroundOrForeground(lastError!!.description)
            }
        }
    }

    /**
     * Returns true when the incoming call was hung up here. A positive code means a
     * request-timeout hangup, which may be written to the call log, and suppresses the normal log
     * write. Otherwise the call is rejected as busy. Without present-all, Wi-Fi rejects only when
     * Wi-Fi calling modes are enabled and the mode is neither VoIP nor prompt-me. Mobile accepts
     * only when both VoIP flags pass and the mobile mode is VoIP or prompt-me.
     */
    override fun handleIncomingCallRejection(account: Account, isDND: Boolean, rejectCall: Boolean, callData: CallData): Boolean {
        // Holds the GenbandAccPresentAllInCalls flag, not a URI. When it is set, only the
        // mobile-network check below applies.
        val uri = account.getBool(EAccountSetting.GenbandAccPresentAllInCalls)
        var code = -1
        var writeToCallLog = false
        val reject: Boolean

        if (!uri) {
            val currentCallingMode = GenbandCallMode.fromIntValue(account.getInt(EAccountSetting.GenbandMobileDataCallingMode))
            val activeNetworkType = mNetworkStateReceiver.activeNetworkEvent.networkType

            if (activeNetworkType == ENetworkType.WIFI) {
                Log.d(LOG_TAG, "Wifi network")
                if (!account.getBool(EAccountSetting.GenbandAccEnableWifiCM)) {
                    reject = false
                } else {
                    val wifiCallingMode = GenbandCallMode.fromIntValue(account.getInt(EAccountSetting.GenbandAccWifiCallingMode))
                    if (wifiCallingMode == GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_VOIP
                            || wifiCallingMode == GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_PROMPTME) {
                        reject = false
                    } else {
                        reject = true
                        code = SipResponseCode.SC_REQUEST_TIMEOUT.code
                    }
                }
            } else if (activeNetworkType == ENetworkType.MOBILE) {
                Log.d(LOG_TAG, "Cell network")
                if (getAllowVoipCallAcc(account) && mSettings.getBool(ESetting.AllowVoipCalls)
                        && (currentCallingMode == GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_VOIP
                                || currentCallingMode == GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_PROMPTME)) {
                    reject = false
                } else {
                    reject = true
                    code = SipResponseCode.SC_REQUEST_TIMEOUT.code
                    // A prompt-me user who is rejected only because VoIP is disallowed still gets
                    // a call-log entry. Rejections caused by other mobile modes do not.
                    if ((!getAllowVoipCallAcc(account) || !mSettings.getBool(ESetting.AllowVoipCalls))
                            && currentCallingMode == GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_PROMPTME) {
                        writeToCallLog = true
                    }
                }
            } else {
                reject = false
            }
        } else {
            if (mNetworkStateReceiver.activeNetworkEvent.networkType == ENetworkType.MOBILE) {
                Log.d(LOG_TAG, "Cell network")
                if (getAllowVoipCallAcc(account) && mSettings.getBool(ESetting.AllowVoipCalls)) {
                    reject = false
                } else {
                    reject = true
                    code = SipResponseCode.SC_REQUEST_TIMEOUT.code
                    writeToCallLog = true
                }
            } else {
                reject = false
            }
        }

        // An explicit rejectCall or do-not-disturb also rejects. In that case code stays -1, so
        // the busy hangup is used.
        if (reject || rejectCall || isDND) {
            callData.callRejected = true
            val sipStackManager = stackManager

            if (code > 0) { // we don't send busy here, but hang up with the given response code
                sipStackManager?.callManager?.hangupCallByCode(callData.callId, code)

                if (writeToCallLog) {
                    writeToCallLog(callData)
                }
                // Clears the normal log flag after the timeout hangup so the entry is not written
                // again elsewhere.
                callData.toWriteLog = false
            } else {
                sipStackManager?.callManager?.hangupCallBusy(callData.callId)
            }
            return true
        }

        return false
    }

    override fun rearrangeCallingString(aContact: String, lOutboundAccount: Account, isPrefixCall: Boolean) {
        lNormalizedNumber = ""
        lOutUri = ""
        // The custom prefix is used only for prefix calls and is placed right after "sip:", before
        // the normalized number.
        val prefix = if (isPrefixCall) mSettings.getStr(ESetting.CustomPrefixCallingNumber) else ""

        val contact: String = arrangePauses(aContact)

        val sbUri = StringBuilder(64)
        if (contact.indexOf("@") > 0) {
            super.rearrangeCallingString(aContact, lOutboundAccount, isPrefixCall)
        } else {
            // When the Validator check passes, the contact is used as-is, with no character
            // filtering and no dial plan.
            if (Validator.containsCharacters(contact)) {
                lNormalizedNumber = contact
                if (!genbandQSfeature(lNormalizedNumber)) {
                    mPrevNumberForCallLog = numberForCallLog
                    // Call-grabber and meet-me "QS" addresses do not replace the call-log number.
                    // The previous value is saved so it can be restored.
                    numberForCallLog = lNormalizedNumber + pausesString
                }
            } else {
                var aContactLine = ""
                for (ch in contact) {
                    // Keeps digits and the listed dial and separator symbols and drops everything
                    // else. For example, "Tel: 555-12" keeps ":", the space, and "555-12" but
                    // drops "Tel".
                    if (Character.isDigit(ch) || "-_+*#.,@()pw /$:".contains(ch.toString())) {
                        aContactLine += ch
                    }
                }
                aContactLine = Validator.getSanitizedPhoneNumber(aContactLine)
                if (!genbandQSfeature(aContactLine)) {
                    mPrevNumberForCallLog = numberForCallLog
                    numberForCallLog = aContactLine + pausesString
                }
                lNormalizedNumber = DialPlanHelper.applyDialPlan(aContactLine, lOutboundAccount)
            }
            val outDomain = lOutboundAccount.getStr(EAccountSetting.Domain)
            Log.d(LOG_TAG, "Using domain $outDomain")

            // A meet-me address is replaced by the full conference URI. Without a primary account
            // nothing is appended, so lOutUri ends up empty.
            if (isGenbandMeetMeConference(lNormalizedNumber)) {
                val mAccounts = this.mAccounts
                if (mAccounts.primaryAccount != null) {
                    sbUri.append(makeMeetMeURI())
                } else
                    Log.w(LOG_TAG, "primary account is null")
            } else {
                sbUri.append("sip:")
                sbUri.append(prefix)
                sbUri.append(lNormalizedNumber)
                sbUri.append('@')
                sbUri.append(outDomain)
                if (lOutboundAccount.getBool(EAccountSetting.TelUri)) {
                    sbUri.append(";user=phone")
                }

            }
            lOutUri = sbUri.toString()
        }
    }

    /**
     * A null contact or one consumed by the crash-test hook reports success without dialing. While
     * a native call is in progress, every Genband mode is bypassed and the base VoIP path is used.
     */
    override fun callWithDialData(dialData: DialData): Boolean {
        if (dialData.contact == null || CrashTestUtils.onCall(dialData.contact, context)) return true

        val mAccounts = this.mAccounts
        val primaryAccount = mAccounts.primaryAccount
        if (isNativeCallInProgress) {
            return super.callWithDialData(dialData)
        }

        val resGenbandSpecificCall = genbandSpecificCall(primaryAccount, dialData.contact,
                dialData.account, dialData.contactDisplayName, dialData.offerVideo, dialData.forGrab, dialData.isPrefixCall,
                dialData.callingMode)

        // Any result other than NotGenbandSpecific ends the dial here. Only Success reports true.
        // NotGenbandSpecific continues into the base VoIP dial.
        if (resGenbandSpecificCall != GenbandSpecificCallResult.NotGenbandSpecific) {
            Log.d(LOG_TAG, "Genband specific call. resGenbandSpecificCall=$resGenbandSpecificCall")
            return resGenbandSpecificCall == GenbandSpecificCallResult.Success
        }

        return super.callWithDialData(dialData)
    }

    private fun rearrangeCallingStringForCircuitSwitch(aContact: String, lOutboundAccount: Account): Boolean {
        lNormalizedNumber = ""
        lOutUri = ""
        var mContact = arrangePauses(aContact)

        if (mContact.contains("@")) {
            val arrStr = mContact.split("@".toRegex()).toTypedArray()
            if (arrStr.size > 0 && !TextUtils.isEmpty(arrStr[0])) {
                mContact = arrStr[0]
            }
        }

        mContact = Validator.getNumericPhoneNumber(mContact)
        if (!TextUtils.isEmpty(mContact)) {
            mPrevNumberForCallLog = numberForCallLog
            numberForCallLog = mContact + pausesString
            lNormalizedNumber = DialPlanHelper.applyDialPlan(mContact, lOutboundAccount)
            lOutUri += lNormalizedNumber
            return true
        }

        return false
    }

    /**
     * Builds the conference URI from the primary account's domain and meet-me settings and adds
     * "sip:" only if it is missing. Without a chair PIN the result is unbracketed, e.g.
     * "sip:conf@dom". An empty meet-me URI yields an empty string. The primary account must exist.
     */
    private fun makeMeetMeURI(): String {
        val sbUri = StringBuilder(64)
        val mAccounts = BriaGraph.getAccounts()
        val account = mAccounts.primaryAccount

        val domain = account!!.getStr(EAccountSetting.Domain)
        val chairPin = account.getStr(EAccountSetting.ChairpersonPIN)
        val accessCode = account.getStr(EAccountSetting.GenbandAccMeetMeAccessCode)
        val meetMeSipUri = account.getStr(EAccountSetting.GenbandAccMeetMeConferenceSipUri)

        if (!TextUtils.isEmpty(meetMeSipUri)) {
            if (!meetMeSipUri.startsWith("sip:")) {
                sbUri.append("sip:")
            }
            sbUri.append(meetMeSipUri)
            sbUri.append('@')
            sbUri.append(domain)

            if (TextUtils.isEmpty(chairPin)) {
                Log.i(LOG_TAG, "makeMeetMeUri - chairPin is empty: $sbUri")
                return sbUri.toString()
            } else {
                // The bracket goes before the "sip:" scheme, so the whole URI with its parameters
                // ends up enclosed.
                sbUri.insert(0, '<')
                if (!TextUtils.isEmpty(accessCode)) {
                    // With both an access code and a chair PIN the URI is bracketed, e.g.
                    // "<sip:conf@dom;accesscode=12;chairpin=34>"; with a PIN only, e.g.
                    // "<sip:conf@dom;chairpin=34>".
                    sbUri.append(";accesscode=")
                    sbUri.append(accessCode)
                }
                sbUri.append(";chairpin")

                sbUri.append('=')
                sbUri.append(chairPin)
                sbUri.append('>')
            }
        }

        Log.i(LOG_TAG, "makeMeetMeUri - $sbUri")
        return sbUri.toString()
    }

    /**
     * Matches in two ways. The first is an exact, case-insensitive match with the meet-me URI. The
     * second applies only when meet-me is enabled: the address must be that URI followed by
     * exactly "QS", compared case-sensitively. With URI "conf", "CONF" and "confQS" match, but
     * "confQ" and "confQSX" do not. A null address or an unregistered primary account gives false.
     */
    private fun isGenbandMeetMeConference(remoteAddress: String?): Boolean {
        var ret = false
        remoteAddress?.let {
            val mAccounts = this.mAccounts
            mAccounts.primaryAccount?.let { account ->
                if (account.state == ERegistrationState.Registered) {
                    if (remoteAddress.equals(account.getStr(EAccountSetting.GenbandAccMeetMeConferenceSipUri), ignoreCase = true)) {
                        ret = true
                    } else {
                        val enableMeetMe = account.getBool(EAccountSetting.GenbandAccEnableMeetMeConference)
                        val sipUriPrefix = account.getStr(EAccountSetting.GenbandAccMeetMeConferenceSipUri)
                        sipUriPrefix?.let {
                            if (enableMeetMe && remoteAddress.length > it.length && remoteAddress.startsWith(it)) {
                                val ext = remoteAddress.substring(it.length)
                                if (ext == "QS")
                                    ret = true
                            }
                        }
                    }
                }
            }
        }
        return ret
    }

    /**
     * Single-stage dialing is tried only when enabled, because the && skips placeSsdCall
     * otherwise. On success the mode is recorded. If SSD is disabled or cannot start, a toast is
     * shown and the mode stays null, so the dial continues on the VoIP path.
     */
    private fun handleGenbandSpecificSSDCall(account: Account?, uri: String) {
        if (account!!.getBool(EAccountSetting.GenbandAccEnableSingleStageDialing) && placeSsdCall(uri)) {
            toaster.toastLongWhenInForeground(context.getString(R.string.tCallInProgressWait))
            mGenbandSpecificCall = GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_SSD
        } else {
            toaster.toastLongWhenInForeground(context.getString(R.string.tNoWlanInternetAccess))
        }
    }

    /**
     * The meet-me address is expanded to the full conference URI before it is sent to the
     * click-to-call server. If the request cannot start, no toast is shown and the mode stays
     * null, so the VoIP path is used.
     */
    private fun handleGenbandSpecificClickToCall(account: Account?, uri: String) {
        if (account!!.getBool(EAccountSetting.GenbandAccEnableClickToCall)) {
            val remoteAddress = if (isGenbandMeetMeConference(uri)) makeMeetMeURI() else uri
            val resultSendingClickToCall = placeClick2Call(remoteAddress)
            if (resultSendingClickToCall) {
                toaster.toastLongWhenInForeground(context.getString(R.string.tCallInProgressWait))
                mGenbandSpecificCall = GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_C2DIAL
            }
        } else {
            toaster.toastLongWhenInForeground(context.getString(R.string.tNoWlanInternetAccess))
        }
    }

    /**
     * Dials numberForCallLog, which is the digits plus the pause string, rather than the
     * dial-planned number. That keeps the pauses for the native dialer.
     */
    private fun handleGenbandSpecificCSCall(account: Account?, destinationAddress: String) {
        if (rearrangeCallingStringForCircuitSwitch(destinationAddress, account!!)) {
            dialNative(numberForCallLog)
            mGenbandSpecificCall = GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_CS
        } else {
            toaster.toastLongWhenInForeground(context.getString(R.string.tCircuitSwitchCallFailed))
        }
    }

    /**
     * The outcome of genbandSpecificCall. NotGenbandSpecific hands the dial to the base VoIP path.
     * Success and Fail end the dial with true and false.
     */
    private enum class GenbandSpecificCallResult {
        NotGenbandSpecific,
        Success,
        Fail
    }

    /**
     * Chooses and runs a Genband calling mode for one dial. The primary account must be
     * registered, otherwise the result is Fail with an error. On Wi-Fi with Wi-Fi calling modes
     * disabled, VoIP is used. A mode from the dial data wins over the account's network-specific
     * setting.
     */
    private fun genbandSpecificCall(primaryAccount: Account?, aContact: String, selectedAccount: Account?,
                                    aContactDisplayName: String, offerVideo: Boolean, forGrab: Boolean,
                                    isPrefixCall: Boolean, callingMode: GenbandCallMode?): GenbandSpecificCallResult {

        var call_mode = callingMode
        // Resetting the mode here is needed because the final result check reads this field to
        // learn whether a handler started a call during this dial.
        mGenbandSpecificCall = null
        if (primaryAccount != null && primaryAccount.state == ERegistrationState.Registered) {
            val activeNetworkType = mNetworkStateReceiver.activeNetworkEvent.networkType
            if (activeNetworkType == ENetworkType.WIFI && !primaryAccount.getBool(EAccountSetting.GenbandAccEnableWifiCM)) {
                Log.d(LOG_TAG, "Wifi calling mode is disabled")
                return GenbandSpecificCallResult.NotGenbandSpecific
            }

            if (call_mode == null) { //call mode for each call not declared

                val setting = if (activeNetworkType == ENetworkType.WIFI)
                    EAccountSetting.GenbandAccWifiCallingMode
                else
                    EAccountSetting.GenbandMobileDataCallingMode
                call_mode = GenbandCallMode.fromIntValue(primaryAccount.getInt(setting))
            }

            Log.d(LOG_TAG, "callingMode = $call_mode")
            when (call_mode) {
                GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_C2DIAL -> {
                    val account = mAccounts.primaryAccount
                    // Click-to-call needs the mobile directory number. If it is missing, the UI is
                    // asked to edit this account, and Success stops the dial so no VoIP call is
                    // made meanwhile.
                    if (TextUtils.isEmpty(account!!.getStr(EAccountSetting.GenbandMobileDn))) {
                        val bundle1 = Bundle()
                        bundle1.putString("mode", "edit")
                        bundle1.putInt("account", primaryAccount.id)
                        BriaGraph.getCoordinatedEventAggregatorPublishSide().sendCoordinatedEvent(CoordinatedEventType.GENBAND_REQUEST_MOBILE_DN, bundle1)
                        return GenbandSpecificCallResult.Success
                    }
                    handleGenbandSpecificClickToCall(primaryAccount, aContact)
                }

                // TextUtils.isDigitsOnly means that "5551234" is dialed natively, while "555-1234"
                // or a SIP address fails with the circuit-switch error.
                GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_CS //used ONLY with digit-only numbers
                -> if (!TextUtils.isDigitsOnly(aContact)) {
                    mBriaError = BriaError(context.getString(R.string.tCircuitSwitchCallFailed))
                    return GenbandSpecificCallResult.Fail
                } else {
                    handleGenbandSpecificCSCall(primaryAccount, aContact)
                }

                // VoIP mode leaves mGenbandSpecificCall null, so the final check returns
                // NotGenbandSpecific and the base class places the call.
                GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_VOIP
                -> {
                }

                GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_SSD -> handleGenbandSpecificSSDCall(primaryAccount, aContact)

                // Prompt-me defers the decision to the UI. It passes everything needed to re-issue
                // the dial in the bundle and reports Success so that nothing is dialed now.
                GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_PROMPTME
                -> {
                    val bundle1 = Bundle()
                    bundle1.putString("FRIEND_NAME", aContact)
                    bundle1.putString("ACCOUNT_IDENTIFIER", selectedAccount?.identifier)
                    bundle1.putString("FRIEND_DISPLAY_NAME", aContactDisplayName)
                    bundle1.putBoolean("OFFER_VIDEO", offerVideo)
                    bundle1.putBoolean("FOR_GRAB", forGrab)
                    bundle1.putBoolean("PREFIX_CALL", isPrefixCall)
                    BriaGraph.getCoordinatedEventAggregatorPublishSide().sendCoordinatedEvent(CoordinatedEventType.GENBAND_REQUEST_DIALOG, bundle1)
                    return GenbandSpecificCallResult.Success
                }

                // Mode NONE records a failure message naming the mode, but returns Success, so
                // callWithDialData reports true and no VoIP call is placed.
                GenbandCallMode.MOBILE_DATA_CLIENT_MODE_NONE -> {
                    val s1 = context.getString(R.string.tPhoneTabCallFailed) + " (" + context.getString(R.string.tMobileDataCallingMode) + " - " + context.getString(R.string.tNone) + ")"
                    mBriaError = BriaError(s1)
                    return GenbandSpecificCallResult.Success
                }

                else -> {
                    mBriaError = BriaError(context.getString(R.string.tMobileDataClientUnknown))
                    return GenbandSpecificCallResult.Fail
                }
            }

            // Success only when a handler recorded a started mode. A handler that fails or is
            // disabled falls through to VoIP.
            return if (mGenbandSpecificCall != null && mGenbandSpecificCall != GenbandCallMode.MOBILE_DATA_CLIENT_MODE_NONE)
                GenbandSpecificCallResult.Success
            else
                GenbandSpecificCallResult.NotGenbandSpecific
        } else {
            val reason = context.getString(R.string.tThereIsNoActiveAccount)
            Log.w(LOG_TAG, reason)
            mBriaError = BriaError(reason)
            return GenbandSpecificCallResult.Fail
        }
    }

    /**
     * Sends the request on a separate thread named PlaceCallThread, so true means only that the
     * thread was started. A thrown exception becomes a toast from that thread, and the caller
     * never sees it. The client receives user@domain, password, server, mobile number,
     * destination, branded user agent and certificate flag from the primary account.
     */
    private fun placeClick2Call(destinationAddress: String): Boolean {
        val mAccounts = this.mAccounts
        val account = mAccounts.primaryAccount
        if (account != null && account.state == ERegistrationState.Registered) {

            val userAgent = LocalString.getBrandedString(context, mSettings.getStr(ESetting.HttpUserAgent))
            val ignoreCert = account.getBool(EAccountSetting.GenbandAccIgnoreSopiCertVerify)
            val thread = Thread({
                try {
                    Click2CallSopiClient.placeCall(context,
                            "${account.getStr(EAccountSetting.UserName)}@${account.getStr(EAccountSetting.Domain)}",
                            account.getStr(EAccountSetting.Password),
                            account.getStr(EAccountSetting.GenbandAccSopiServer),
                            account.getStr(EAccountSetting.GenbandMobileDn),
                            destinationAddress,
                            userAgent, ignoreCert)
                } catch (e: Exception) {
                    toaster.toastLongWhenInForeground(context.getString(R.string.tFailedClickToCall))
                }
            }, "PlaceCallThread")
            thread.start()
            return true
        } else {
            mBriaError = BriaError(context.getString(R.string.tThereIsNoActiveAccount))
            Log.e(LOG_TAG, "No registered Genband Account!")
            return false
        }
    }

    /**
     * Normalizes the destination through rearrangeCallingString first, which overwrites the shared
     * lOutUri and lNormalizedNumber. A result without a scheme gets "tel:", so "5551234" becomes
     * "tel:5551234". The WAM request then runs on its own thread, and true means only that the
     * thread was started.
     */
    private fun placeSsdCall(destinationAddress: String): Boolean {
        val mAccounts = this.mAccounts
        val account = mAccounts.primaryAccount
        if (account != null && account.state == ERegistrationState.Registered) {

            val userAgent = LocalString.getBrandedString(context, mSettings.getStr(ESetting.HttpUserAgent))
            val ignoreCert = account.getBool(EAccountSetting.GenbandAccIgnoreWamCertVerify)

            rearrangeCallingString(destinationAddress, account, false)
            val sourceAddress = if (lOutUri.startsWith("sip:")) lOutUri else "tel:$lOutUri"

            val thread = object : Thread("PlaceSsdCallThread") {
                override fun run() {
                    val irdo = ImrnResponseDO()
                    try {
                        SingleStageDialingWamClient.placeCall(context,
                                "${account.getStr(EAccountSetting.UserName)}@${account.getStr(EAccountSetting.Domain)}",
                                account.getStr(EAccountSetting.Password),
                                account.getStr(EAccountSetting.GenbandAccWamUrl),
                                account.getStr(EAccountSetting.GenbandAccImrnRealm),
                                account.getStr(EAccountSetting.GenbandMobileDn),
                                sourceAddress,
                                userAgent, ignoreCert, irdo)
                    } catch (e: Exception) {
                        // Exceptions are stored on the response object, so the code below reports
                        // them the same way as a missing IMRN.
                        irdo.setErrorDescription(e.message)
                    }

                    // The returned IMRN is dialed natively after its "tel:" scheme is removed,
                    // e.g. "tel:+15550100" dials "+15550100". Without an IMRN, the HTTP status
                    // code is shown in a toast.
                    if (irdo.imrn != null) {
                        var imrn = ""
                        if (irdo.imrn!!.startsWith("tel:")) {
                            imrn = irdo.imrn!!.substring(4)
                        }
                        dialNative(imrn)
                    } else {
                        val toastMsg = context.getString(R.string.tCannotPlaceTheCall) + " (${irdo.httpStatusCode})"
                        toaster.toastLongWhenInForeground(toastMsg)
                    }
                }
            }
            thread.start()
            return true
        } else {
            Log.e(LOG_TAG, "No registered Genband Account!")
            return false
        }
    }

    /**
     * Reads the DisableVoipCallsAcc flag. handleIncomingCallRejection requires this and the global
     * AllowVoipCalls setting to both be true before it accepts a call on mobile.
     */
    private fun getAllowVoipCallAcc(account: Account): Boolean {
        return account.getBool(EAccountSetting.DisableVoipCallsAcc)
    }
}
