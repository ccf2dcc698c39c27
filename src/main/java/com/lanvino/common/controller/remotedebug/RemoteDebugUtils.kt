/*
 * Builds the plain-text sections of a remote-debug report and streams files back to a
 * RemoteDebugController. Most public members gather one topic: accounts, licensing, audio,
 * network, memory, CPU, call history, recordings, platform or store version. Each returns a
 * self-contained block, usually opened by a newline and a heading, so a caller can join them in
 * any order. Data comes from the app's controllers through the shared graph accessor, from Android
 * system services, and from shell commands run through executeShellCommand. Network addresses go
 * through a little-endian int form shared by intToInetAddress, netPrefixToMask and
 * convertToNetworkByteOrder. The object keeps no mutable state, so its members can be called in
 * any order.
 */
package com.lanvino.common.controller.remotedebug

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.DhcpInfo
import android.net.TrafficStats
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Debug
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.billing.EBillingItem
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.repository.CallLogRepository
import com.lanvino.common.controller.license.EBaseLicenseType
import com.lanvino.common.controller.license.LicenseUtil
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.branding.EDtmfType
import com.lanvino.common.mdm.Factories
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkInterfaceHelper
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.RecordingUtils
import com.lanvino.common.util.Utils
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import java.net.URLConnection
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import java.util.regex.Pattern

object RemoteDebugUtils {
    private const val TAG = "RemoteDebugUtils"
    /**
     * Base for the binary size units in getSizeInString: 1024 bytes per KB and 1024 * 1024 per MB.
     */
    private const val DIVISOR = 1024
    /**
     * Upper bound on the characters readFile sends in one response, line separators included.
     */
    private const val MAX_MESSAGE_SIZE = 8000

    /**
     * Runs the command as a separate process and collects its standard output line by line, ending
     * every line with "\n". Only stdout is read; if starting the process or reading fails, the
     * exception's cause is appended instead and whatever was collected so far is kept. The call
     * blocks until the process closes its output stream.
     */
    fun executeShellCommand(command: String?): String {
        val output = StringBuilder()

        try {
            val p = Runtime.getRuntime().exec(command)
            val reader = BufferedReader(
                InputStreamReader(p.inputStream)
            )

            var line: String? = ""
            while ((reader.readLine().also { line = it }) != null) {
                output.append(line + "\n")
            }
        } catch (ex: Exception) {
            output.append(ex.cause)
        }

        return output.toString()
    }

    @JvmStatic
    val appPurchasesString: String
        get() {
            // Lists the billing items the billing controller reports as purchased, in enum
            // declaration order, joined by ", ". With none purchased the list reads "Nothing".
            // trimIndent removes the blank first and last lines, so the result is "\nApp
            // Purchases:\n<list>\n".
            val billingCtrl = BriaGraph.getBillingCtrl()
            val items = EBillingItem.values()
            var appPurchases = ""

            for (iap in items) {
                if (billingCtrl.isPurchased(iap)) {
                    if (!TextUtils.isEmpty(appPurchases)) {
                        appPurchases += ", "
                    }

                    appPurchases += iap.name
                }
            }

            if (TextUtils.isEmpty(appPurchases)) {
                appPurchases += "Nothing"
            }

            return """
            
            App Purchases:
            $appPurchases
            
            """.trimIndent()
        }

    @JvmStatic
    fun getAccountString(accounts: IAccounts): String {
        // Writes one tab-separated row per account under a dashed header. The status column is
        // "Off" for a disabled account, the registration error code when an error is set, and 200
        // otherwise. Only SIP accounts get a fourth DTMF column and add to the SIP count. The
        // count is only known after the loop, so the heading that shows it is prepended when the
        // result is assembled.
        var accountListString: String? = ""
        var sipAccountNumber = 0
        accountListString += "\n---------------------------------------\nName\tType\tStatus\tDtmf"
        accountListString += "\n---------------------------------------"

        for (account in accounts.accounts) {
            accountListString += "\n" + account.identifier + "\t" + account.type.name + "\t"

            if (!account.isEnabled) {
                accountListString += "Off"
            } else if (account.error != null) {
                accountListString += account.error!!.code
            } else {
                accountListString += 200
            }

            if (account.type == EAccountType.Sip) {
                sipAccountNumber++
                val dtmfType =
                    account.getEnum<EDtmfType>(EAccountSetting.DtmfType, EDtmfType::class.java)
                accountListString += "\t" + getDtmfTypeString(dtmfType)
            }
        }

        accountListString += "\n---------------------------------------"
        return """
            
            Accounts info:
            Number of SIP accounts: $sipAccountNumber$accountListString

            """.trimIndent()
    }

    @JvmStatic
    fun getDtmfTypeString(dtmfType: EDtmfType): String {
        // The when has no else branch, so adding a constant to EDtmfType stops this from compiling
        // until a label is added.
        val dtmfTypeString: String = when (dtmfType) {
            EDtmfType.SIP -> "SIP INFO"
            EDtmfType.RFC -> "RFC 2833"
            EDtmfType.INBAND -> "INBAND"
        }
        return dtmfTypeString
    }

    @JvmStatic
    fun getProvisioningString(settings: ISettingsReader<ESetting?>): String {
        // Gives an empty string when the provisioning feature is off, so the caller can append the
        // result without checking. Only when the feature is on is the username read and wrapped in
        // blank lines.
        var provisioningUsername = ""
        val isProvisioningEnabled =
            settings.getBool(ESetting.FeatureProvisioning)

        if (isProvisioningEnabled) {
            provisioningUsername =
                settings.getStr(ESetting.ProvisioningUsername)
            return """
     
     Provisioning user name: $provisioningUsername
     
     """.trimIndent()
        }

        return provisioningUsername
    }

    @JvmStatic
    fun getLicenseInfoString(context: Context): String {
        // Joins two independent checks as "<base type> - <state>". The base license type maps
        // three known values to labels and any other value to "Invalid license!". The license
        // controller's isLicensed flag then adds "Base" or "Invalid type!".
        var licenceString: String? = ""
        val baseLicenseType =
            LicenseUtil.getAppBaseLicenseType(context)
        licenceString += when (baseLicenseType) {
            EBaseLicenseType.eFree -> "Free"
            EBaseLicenseType.eTrial -> "Trial"
            EBaseLicenseType.eAndroidMarket -> "Android Market"
            else -> "Invalid license!"
        }
        licenceString += " - "
        val licenseCtrl = BriaGraph.getLicenseController()

        if (licenseCtrl.isLicensed) {
            licenceString += "Base"
        } else {
            licenceString += "Invalid type!"
        }

        return """
            
            License info: $licenceString
            
            """.trimIndent()
    }

    @JvmStatic
    val connectionTypeString: String
        get() {
            // Reports only the network type name of the network state receiver's current
            // active-network event. getNetworkInfoString also uses this line as the first line of
            // its output.
            var connectionTypeString = ""
            val networkState = BriaGraph.getNetworkStateReceiver().activeNetworkEvent
            connectionTypeString += "Connection Type: " + networkState.networkType.name + "\n"
            return connectionTypeString
        }

    @JvmStatic
    fun getQualityOfServiceString(settings: ISettingsReader<ESetting?>): String {
        // With QoS off the section is the single line "Quality Of Service: disabled". With QoS on,
        // four more lines follow, one each for the SIP, RTP, audio and video DSCP values read from
        // settings.
        val isQosEnabled =
            settings.getBool(ESetting.Qos)
        var qosString: String? = ""

        if (isQosEnabled) {
            qosString += "enabled"
            qosString += "" +
                    "\nSip value:" + settings.getInt(ESetting.QosSipDscpValue) + "\n"
            qosString += "RTP value:" + settings.getInt(ESetting.QosRtpDscpValue) + "\n"
            qosString += "Audio value:" + settings.getInt(ESetting.QosAudioDscpValue) + "\n"
            qosString += "Video value:" + settings.getInt(ESetting.QosVideoDscpValue) + "\n"
        } else {
            qosString += "disabled"
        }

        return "Quality Of Service: " + qosString + "\n"
    }

    @JvmStatic
    val audioOutputString: String
        get() {
            // Reports two values that can differ. "Active" is what the system AudioManager routes
            // to, chosen in priority order Bluetooth A2DP, Bluetooth SCO, speakerphone, wired
            // headset, with the handset earpiece as the fallback. "Selected" is the output the
            // phone controller has chosen.
            var audioOotputString: String? = ""
            val audioManager = BriaGraph.getSystemServices().audioManager

            audioOotputString += "\nActive: "
            audioOotputString +=
                if (audioManager.isBluetoothA2dpOn) "Bluetooth A2DP\n" else if (audioManager.isBluetoothScoOn) "Bluetooth SCO\n" else if (audioManager.isSpeakerphoneOn) "Speakerphone\n" else if (isWiredHeadsetOn(audioManager)) "WiredHeadset\n" else "Handset Earpiece\n"

            val phoneAudioOutput =
                BriaGraph.getPhoneCtrl().phoneAudioOutput
            audioOotputString += "Selected: "

            // A null selection and any enum value without its own case both print "None".
            if (phoneAudioOutput != null) {
                audioOotputString += when (phoneAudioOutput) {
                    EPhoneAudioOutput.eBluetooth -> "Bluetooth"
                    EPhoneAudioOutput.eSpeakerPhone -> "Speakerphone"
                    EPhoneAudioOutput.eWiredHeadset -> "Wired Headset"
                    EPhoneAudioOutput.eHandsetEarpiece -> "Handset Earpiece"
                    else -> "None"
                }
            } else {
                audioOotputString += "None"
            }

            return """
        
        Audio Device: $audioOotputString

        """.trimIndent()
        }

    @JvmStatic
    fun getCallAudioPropertiesString(microphoneAndSpeakerLevel: MicrophoneAndSpeakerLevel): String {
        // The microphone and speaker levels come from the caller's MicrophoneAndSpeakerLevel.
        // Speakerphone and mute state are read live from the phone controller. Each level is shown
        // as current value "of" the maximum, using the dB range given in the text.
        var callAudioPropertiesString = ""
        callAudioPropertiesString += "\nCall Audio Properties:\n"

        val phoneCtrl = BriaGraph.getPhoneCtrl()
        // Enums are singletons, so the identity check with === gives the same result as ==.
        val speakerPhoneOn =
            phoneCtrl.outputDevice === EPhoneAudioOutput.eSpeakerPhone

        callAudioPropertiesString += "Speakerphone is " + (if (speakerPhoneOn) "on" else "off") + "\n"
        callAudioPropertiesString += "Microphone mute is " + (if (phoneCtrl.isMicrophoneMuted) "on" else "off") + "\n"
        callAudioPropertiesString += "Microphone volume is " + microphoneAndSpeakerLevel.currentMicrophoneLevel + " of " + microphoneAndSpeakerLevel.maxMicrophoneLevel + " (-96..0 dB - maximum during the call)\n"
        callAudioPropertiesString += "Speaker volume is " + microphoneAndSpeakerLevel.currentSpeakerLevel + " of " + microphoneAndSpeakerLevel.maxSpeakerLevel + " (-96..0 dB - maximum during the call)\n"
        return callAudioPropertiesString
    }

    private fun getNetworkInterfacesString(): String {
        // Lists the interfaces through the shell's "ip addr" output; the heading text gives the
        // reason netcfg is not used.
        val ntwircString = """
            
            netcfg is not available since Android Marshmallow. Returning output from ip addr.
            Network interfaces:
            ${executeShellCommand("ip addr")}

            """.trimIndent()
        return ntwircString
    }

    @JvmStatic
    val networkUsageString: String
        get() {
            // Splits traffic since boot into mobile, other and total, each as TX and RX. The
            // mobile counters are clamped to 0 when TrafficStats reports a non-positive value,
            // which keeps the negative "unsupported" result out of the sizes. "Network data" is
            // the total minus the mobile part.
            var networkUsage = ""
            networkUsage += "\nNetwork usage:\n"
            val MobileTxBytes =
                if (TrafficStats.getMobileTxBytes() > 0) TrafficStats.getMobileTxBytes() else 0L
            val MobileRxBytes =
                if (TrafficStats.getMobileRxBytes() > 0) TrafficStats.getMobileRxBytes() else 0L
            val TotalTxBytes = TrafficStats.getTotalTxBytes()
            val TotalRxBytes = TrafficStats.getTotalRxBytes()
            networkUsage += "Mobile data\tTX:" + getSizeInString(MobileTxBytes) + "\tRX:" + getSizeInString(
                MobileRxBytes
            ) + "\n"
            networkUsage += "Network data\tTX:" + getSizeInString(TotalTxBytes - MobileTxBytes) + "\tRX:" + getSizeInString(
                TotalRxBytes - MobileRxBytes
            ) + "\n"
            networkUsage += "Total data\tTX:" + getSizeInString(TotalTxBytes) + "\tRX:" + getSizeInString(
                TotalRxBytes
            ) + "\n"
            networkUsage += "\n"
            return networkUsage
        }

    private fun getSizeInString(sizeInBytes: Long): String {
        var sizeString: String
        // Rounds to the nearest whole unit by adding half a unit before the integer division.
        // Below 1024 the value is printed as is, so 1023 gives "1023B". 1536 gives (1536 + 512) /
        // 1024 = "2KB". 1048575 stays in the KB branch and gives "1024KB". 1572864 gives (1572864
        // + 524288) / 1048576 = "2MB". Negative input always lands in the bytes branch.
        if (sizeInBytes < DIVISOR) {
            sizeString = sizeInBytes.toString() + "B"
        } else {
            if (sizeInBytes < DIVISOR * DIVISOR) {
                sizeString = ((sizeInBytes + DIVISOR / 2) / DIVISOR).toString() + "KB"
            } else {
                sizeString = ((sizeInBytes + DIVISOR * (DIVISOR / 2)) / (DIVISOR * DIVISOR)).toString() + "MB"
            }
        }
        return sizeString
    }

    @JvmStatic
    fun getNetworkInfoString(context: Context, advanced: Boolean): String {
        // Builds connection type, local IP address and interface listing in that order. The Wi-Fi
        // and cellular details are added only when advanced is true.
        val colonFormatting = StringBuilder()
        val ipAddressString = connectionTypeString
        colonFormatting.append(ipAddressString)
        colonFormatting.append("IP Address: " + NetworkInterfaceHelper.getLocalIpAddress())
        colonFormatting.append(getNetworkInterfacesString())

        if (advanced) {
            colonFormatting.append(getAdvancedNetworkInfoString(context))
        }

        return colonFormatting.toString()
    }

    private fun toIpAddress(buf: StringBuilder, ipAddr: Int) {
        // Appends the dotted form of an address packed into an int, low byte first, or an error
        // text when no InetAddress can be built. The caller's buffer is extended in place.
        val ipAddress = intToInetAddress(ipAddr)

        if (ipAddress != null) {
            buf.append(ipAddress.hostAddress)
        } else {
            buf.append("Invalid address or unable to convert!")
        }
    }

    private fun getNetMask(ipAddr: Int): Int {
        // Finds the interface that owns the given address and turns its first prefix of 32 bits or
        // less into a mask in the same packed int form as the DhcpInfo fields. Longer prefixes are
        // passed over. The fallback result is 0, and it prints as 0.0.0.0. CrashInDebug is
        // reported when no interface matches or every prefix was passed over, and also when the
        // lookup throws SocketException.
        val ipAddress = intToInetAddress(ipAddr)
        var netPrefixLength: Short = -1

        try {
            val networkInterface =
                NetworkInterface.getByInetAddress(ipAddress)
            if (networkInterface != null) {
                val interfaceAddresses =
                    networkInterface.interfaceAddresses

                for (addr in interfaceAddresses) {
                    netPrefixLength = addr.getNetworkPrefixLength()

                    if (netPrefixLength > 32) {
                        // prefixes longer than 32 bits (e.g. IPv6) are skipped
                        continue
                    }

                    return netPrefixToMask(netPrefixLength.toInt())
                }
            }

            CrashInDebug.with(TAG, "Unexpected network prefix length, value = $netPrefixLength")
        } catch (e: SocketException) {
            CrashInDebug.with(TAG, "Failed to get network mask, exception: ", e)
        }

        return 0
    }

    private fun netPrefixToMask(netPrefix: Int): Int {
        // A prefix of 0 or less keeps the mask at 0. Infix shl binds more loosely than minus, so
        // the shift count is 32 - netPrefix: a prefix of 24 gives -1 shl 8, which is 0xFFFFFF00.
        var netPrefixMask = 0
        if (netPrefix > 0) {
            netPrefixMask = -1 shl 32 - netPrefix
        }
        return convertToNetworkByteOrder(netPrefixMask)
    }

    private fun convertToNetworkByteOrder(value: Int): Int {
        // putInt always writes big-endian, because a fresh ByteBuffer starts in big-endian order;
        // the bytes are then read back in native order. On a little-endian device 0xFFFFFF00 is
        // written as FF FF FF 00 and read back as 0x00FFFFFF. intToInetAddress takes the low byte
        // first, so that value prints as 255.255.255.0. On a big-endian device the value comes
        // back unchanged.
        val buffer = ByteBuffer.allocate(java.lang.Integer.SIZE / java.lang.Byte.SIZE)
        buffer.putInt(value)
        buffer.order(ByteOrder.nativeOrder())
        return buffer.getInt(0)
    }

    private fun intToInetAddress(hostAddress: Int): InetAddress? {
        // Takes the low byte as the first octet, matching the packed little-endian address ints
        // that DhcpInfo supplies. For example 0x0100A8C0 becomes 192.168.0.1.
        val addressBytes =
            byteArrayOf(
                (0xff and hostAddress).toByte(), (0xff and (hostAddress shr 8)).toByte(),
                (0xff and (hostAddress shr 16)).toByte(), (0xff and (hostAddress shr 24)).toByte()
            )

        // getByAddress throws UnknownHostException only for an array of illegal length, and this
        // array always has four bytes. A null result therefore only comes from that exception.
        try {
            return InetAddress.getByAddress(addressBytes)
        } catch (unknownHost: UnknownHostException) {
            return null
        }
    }

    @JvmStatic
    val provisioningUpdateString: String
        get() {
            // This section always gives an empty string, so it adds nothing to a report it is
            // joined into.
            val provisioningResultString = ""
            return provisioningResultString
        }

    private fun convertTimeInMillis(timeInMillis: Long): String {
        // Formats with the default locale's date-time style in the device time zone.
        return DateFormat.getDateTimeInstance().format(Date(timeInMillis))
    }

    @JvmStatic
    fun getLastCallString(callLogRepo: CallLogRepository): String {
        var lastCallInfo = ""

        lastCallInfo += "\nLast Call info:\n"

        // blockingFirst blocks the calling thread until the repository's stream gives its first
        // list. It returns the empty default if the stream completes without giving a value.
        val callList = callLogRepo.all.blockingFirst(
            ArrayList<CallLogEntity>()
        )

        if (!callList.isEmpty()) {
            // The first element of the list is the one reported as the last call; nothing else is
            // printed when the list is empty.
            val callHistory = callList[0]

            // Positional destructuring takes the third, fourth and fifth components of
            // CallLogEntity, so reordering that class's constructor properties would silently
            // change what these variables hold.
            val (_, _, callType, callDate, durationSec) = callHistory

            lastCallInfo += "Type: " + callStatusToString(callType) + "\n"
            lastCallInfo += "Time: " + convertTimeInMillis(callDate) + "\n"
            lastCallInfo += "Duration: " + callDurationToString(durationSec) + " seconds\n"
        }

        return lastCallInfo + "\n"
    }

    @JvmStatic
    val cpuLoadString: String
        get() {
            var cpuLoadInfo = ""

            cpuLoadInfo += "\nCPU load info:\n"
            // The shell output already ends with "\n", so the load-average line needs no separator
            // of its own.
            cpuLoadInfo += "Load average: " +
                    executeShellCommand("cat /proc/loadavg")
            cpuLoadInfo += "CPU count: " + Utils.System.getCPUCount() + "\n"
            cpuLoadInfo += "Active threads:   " + Thread.activeCount() + "\n"
            return cpuLoadInfo
        }

    @JvmStatic
    fun getMemoryInfoString(context: Context): String {
        var memoryInfo: String? = ""

        memoryInfo += "\nMemory info:\n"
        // Used heap is totalMemory minus freeMemory, which is the heap currently allocated to the
        // VM, not maxMemory.
        memoryInfo += "VM heap size:  " + getSizeInString(Runtime.getRuntime().totalMemory()) + "\n"
        memoryInfo += "VM used heap:  " + getSizeInString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "\n"
        memoryInfo += "VMfree heap:  " + getSizeInString(Runtime.getRuntime().freeMemory()) + "\n"
        memoryInfo += "VM max heap:   " + getSizeInString(Runtime.getRuntime().maxMemory()) + "\n"
        memoryInfo += "Data storage total: " + getSizeInString(Utils.System.getDataStorageTotal()) + "\n"
        memoryInfo += "Data storage free:  " + getSizeInString(Utils.System.getDataStorageFree())

        // ActivityManager.MemoryInfo is filled in place by getMemoryInfo, so the fields read below
        // are a snapshot taken at this call.
        val mi = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager!!.getMemoryInfo(mi)
        memoryInfo += "\n"
        memoryInfo += "MemoryInfo - Available Memory:   " + getSizeInString(mi.availMem) + "\n"
        memoryInfo += "MemoryInfo - Low Memory:   " + mi.lowMemory + "\n"
        memoryInfo += "MemoryInfo - Threshold:   " + getSizeInString(mi.threshold) + "\n"
        memoryInfo += "\n"
        memoryInfo += "ActivityManager.getMemoryClass() :   " + activityManager.memoryClass + "MB" + "\n"
        memoryInfo += "ActivityManager.getNativeHeapAllocatedSize() :   " + getSizeInString(Debug.getNativeHeapAllocatedSize()) + "\n"
        memoryInfo += "ActivityManager.getNativeHeapFreeSize() :   " + getSizeInString(Debug.getNativeHeapFreeSize()) + "\n"
        memoryInfo += "android.os.Debug.getNativeHeapSize() :   " + getSizeInString(Debug.getNativeHeapSize()) + "\n"
        return memoryInfo
    }

    @JvmStatic
    fun getMemoryDetailsInfoString(context: Context): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("\nMemory Details Info:\n")

        // Gives the system memory snapshot and then per-process memory for every running app
        // process the ActivityManager reports.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        activityManager!!.getMemoryInfo(mi)

        stringBuilder.append(" MemoryInfo - Available Memory: ")
        stringBuilder.append(getSizeInString(mi.availMem))
        stringBuilder.append("\n")

        stringBuilder.append(" MemoryInfo - Low Memory: ")
        stringBuilder.append(mi.lowMemory)
        stringBuilder.append("\n")

        stringBuilder.append(" MemoryInfo - Threshold: ")
        stringBuilder.append(getSizeInString(mi.threshold))
        stringBuilder.append("\n")

        val processes = activityManager.runningAppProcesses
        // Keying a TreeMap by PID sorts the processes in ascending PID order and keeps a single
        // name for each PID.
        val map = TreeMap<Int, String>()

        for (process in processes) {
            val pid = process.pid
            val processName = process.processName
            map[pid] = processName
        }

        for (pid in map.keys) {
            val array = intArrayOf(pid)
            // Each PID is queried alone, so array[0] is the PID that goes with the returned entry.
            for (pmi in activityManager.getProcessMemoryInfo(array)) {
                val tag = String.format("Meminfo for PID %d: %s\n", array[0], map[array[0]])
                stringBuilder.append(tag)
                stringBuilder.append("   Total private dirty: ")
                stringBuilder.append(getMemoryString(pmi.totalPrivateDirty))
                stringBuilder.append("\n")
                stringBuilder.append("   Total PSS:           ")
                stringBuilder.append(getMemoryString(pmi.totalPss))
                stringBuilder.append("\n")
                stringBuilder.append("   Total shared dirty:  ")
                stringBuilder.append(getMemoryString(pmi.totalSharedDirty))
                stringBuilder.append("\n\n")
            }
        }
        stringBuilder.append("\n")
        return stringBuilder.toString()
    }

    private fun getMemoryString(memoryInKb: Int): String {
        val MBCount = memoryInKb / 1024
        val dotMBPart = memoryInKb % 1000 / 10

        return "$MBCount.${dotMBPart}MB"
    }

    /**
     *
     * Convert RSSI value to dBm
     * see [http://developer.android.com/reference/android/telephony/SignalStrength.html]( http://developer.android.com/reference/android/telephony/SignalStrength.html )
     * @param rssi int level (0-31)
     * @return String dBm representation
     */
    private fun convertRssiToDBm(rssi: Int): String {
        // Values 0 to 31 map linearly as 2 * rssi - 113 dBm, so 0 gives -113 dBm and 15 gives -83
        // dBm. 99 is reported as unobtainable, and any other out-of-range value is printed raw.
        if ((rssi < 0 || rssi > 31)) {
            return if (rssi == 99) {
                "Signal strength could not be obtained"
            } else {
                "Unknown value: " + rssi.toString()
            }
        } else {
            val rssiValueInDBm = rssi * 2 - 113
            return rssiValueInDBm.toString() + " dBm"
        }
    }

    private fun getAdvancedNetworkInfoString(context: Context): String {
        // Adds Wi-Fi DHCP and connection details, then cell operator, mobile subtype and GSM
        // signal strength.
        var advancedNetworkInfo: String? = ""

        advancedNetworkInfo += "\nAdvanced Networks Info:\n"
        advancedNetworkInfo += getWifiNetworkParametersString(context)

        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Stays -1 when the device is below Android P or no signal strength is available.
        // convertRssiToDBm then prints it as "Unknown value: -1".
        var rssi = -1

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signalStrength = telephonyManager.signalStrength
            if (signalStrength != null) {
                rssi = signalStrength.gsmSignalStrength
            }
        }

        val networkState = BriaGraph.getNetworkStateReceiver().activeNetworkEvent
        // The mobile subtype comes from the network state receiver's mobile data rather than from
        // TelephonyManager.
        val extraInfo = networkState.mobileData.extraData

        advancedNetworkInfo += "\nCell Information"
        advancedNetworkInfo += "\n\tNetwork operator [MCC + MNC]: " + telephonyManager.networkOperator
        advancedNetworkInfo += "\n\ttype: " + getNetworkSubTypeReadable(extraInfo)

        advancedNetworkInfo += "\n\tRSSI: " + convertRssiToDBm(rssi)
        advancedNetworkInfo += "\n"

        return advancedNetworkInfo
    }

    private fun getWifiNetworkParametersString(context: Context): String {
        val wifiParameters = StringBuilder()
        // Both are kept outside the branches so the final check can print "None" when neither DHCP
        // nor connection info was available.
        var dhcpInfo: DhcpInfo? = null
        var wifiInfo: WifiInfo? = null
        val wifiMgr =
            context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager

        // The service is looked up on the application context. A missing WifiManager and disabled
        // Wi-Fi give the same "Wi-Fi is disabled" text.
        if ((wifiMgr == null) || !wifiMgr.isWifiEnabled()) {
            wifiParameters.append("Wi-Fi is disabled")
        } else {
            dhcpInfo = wifiMgr.getDhcpInfo()

            if (dhcpInfo != null) {
                wifiParameters.append("\n\tPreferred DNS: ")

                toIpAddress(wifiParameters, dhcpInfo.dns1)

                wifiParameters.append("\n\tAlternate DNS: ")
                toIpAddress(wifiParameters, dhcpInfo.dns2)

                wifiParameters.append("\n\tDefault Gateway: ")
                toIpAddress(wifiParameters, dhcpInfo.gateway)

                wifiParameters.append("\n\tLease Time: ")
                wifiParameters.append(dhcpInfo.leaseDuration)

                wifiParameters.append("\n\tSubnet Mask: ")
                // The subnet mask is taken from the local interface that owns the DHCP-assigned
                // address, through getNetMask. It is not taken from DhcpInfo's own netmask field.
                toIpAddress(wifiParameters, getNetMask(dhcpInfo.ipAddress))

                wifiParameters.append("\n\tServer IP: ")
                toIpAddress(wifiParameters, dhcpInfo.serverAddress)
            }

            wifiInfo = wifiMgr.connectionInfo

            if (wifiInfo != null) {
                wifiParameters.append("\n\tMAC Address: ")
                wifiParameters.append(wifiInfo.macAddress.toString())

                wifiParameters.append("\n\tNetwork ID: ")
                wifiParameters.append(wifiInfo.networkId.toString())

                wifiParameters.append("\n\tRSSI: ")
                wifiParameters.append(wifiInfo.rssi)

                wifiParameters.append("\n\tLink Speed: ")
                wifiParameters.append(wifiInfo.linkSpeed.toString())
                wifiParameters.append("Mbps")

                wifiParameters.append("\n\tSSID: ")
                wifiParameters.append(wifiInfo.ssid.toString())

                wifiParameters.append("\n\tBSSID: ")
                wifiParameters.append(wifiInfo.bssid.toString())

                wifiParameters.append("\n\tHidden SSID: ")
                wifiParameters.append(wifiInfo.hiddenSSID.toString())

                wifiParameters.append("\n")
            }

            if (dhcpInfo == null && wifiInfo == null) {
                wifiParameters.append("None")
            }
        }

        // Every parameter line starts with "\n\t", so the details begin on the line after the
        // "Wifi Information" heading.
        return """
            
            Wifi Information$wifiParameters

            """.trimIndent()
    }

    @JvmStatic
    fun listOfRunningProcessesString(): String {
        var runningProcesses = ""

        // "-n 1" makes top print a single snapshot and exit instead of refreshing, so
        // executeShellCommand returns.
        runningProcesses += "\nList of running processes:" +
                executeShellCommand("top -n 1") +
                "\n"
        return runningProcesses
    }

    @JvmStatic
    fun callHistoryString(context: Context): String {
        // Writes one tab-separated row per call-log entry, in the order the repository's first
        // emitted list gives them. The read blocks the calling thread the same way as in
        // getLastCallString. The name column goes through the entry's own lookup, which takes the
        // current settings and the context.
        var callHistory: String? = ""

        callHistory += "\nHistory of calls:\n"
        callHistory += "--------------------------------------------------------------------------------\n"
        callHistory += "Number\tAccount\tType\t\tDur.(s)\tTime\t\t\t\tName\n"
        callHistory += "--------------------------------------------------------------------------------\n"

        val callLogRepo =
            BriaGraph.getCallLogRepo()
        val callList = callLogRepo.all.blockingFirst(ArrayList<CallLogEntity>())

        for (callHistoryFromStack in callList) {
            callHistory += callHistoryFromStack.numberForContacts
            callHistory += "\t" + callHistoryFromStack.accountUsername
            callHistory += "\t" + callStatusToString(callHistoryFromStack.callType)
            callHistory += "\t" + callDurationToString(callHistoryFromStack.durationSeconds)
            callHistory += "\t" + convertTimeInMillis(callHistoryFromStack.date)
            callHistory += "\t\t" + callHistoryFromStack.getContactNameOnFailNumberWithDomain(
                BriaGraph.getSettings(),
                context
            )
            callHistory += "\n"
        }

        return callHistory + "\n"
    }

    private fun callStatusToString(callType: CallType): String {
        // Labels are space-padded to roughly one width to keep the tab-separated columns of the
        // call history aligned. Any CallType without its own case prints "Unknown".
        return when (callType) {
            CallType.INCOMING -> "Incoming  "
            CallType.MISSED   -> "Missed    "
            CallType.OUTGOING -> "Outgoing  "
            CallType.BLOCKED  -> "Blocked    "
            CallType.VOICE_MAIL -> "VoiceMail "
            CallType.CONFERENCE -> "Conference"
            else              -> "Unknown   "
        }
    }

    private fun callDurationToString(durationSecs: Int): String {
        // a negative duration means it is not available
        return if (durationSecs < 0) "n/a" else
            durationSecs.toString()
    }

    @JvmStatic
    fun listOfRecordedCallsString(context: Context): String {
        // Lists only file names, one per line. A null array and an empty array both give the "no
        // recorded calls" line.
        var recordings = ""
        recordings += "\nList of recorded calls:\n"

        val recordingFiles: Array<File>?
        recordingFiles = RecordingUtils.getRecordingFiles(context)

        if (recordingFiles != null && recordingFiles.size > 0) {
            for (file in recordingFiles) {
                recordings += file.getName()
                recordings += "\n"
            }
        } else {
            recordings += "  no recorded calls"
            recordings += "\n"
        }

        recordings += "\n"

        return recordings
    }

    @JvmStatic
    fun getPlatformInfoString(context: Context): String {
        // Reports the device firmware version with the SDK level, a hashed device id and the
        // verbose device model.
        var platformInfo = ""

        val deviceVersion = Utils.getDevice(context).firmwareVersion
        val sdkVersion = Build.VERSION.SDK_INT
        val osVersion = String.format(
            Locale.getDefault(), "Android OS version %s (API Level %d)",
            deviceVersion, sdkVersion
        )
        platformInfo += "\nPlatform Info:\n"
        platformInfo += osVersion + "\n"
        platformInfo += "Device id: " +
                Utils.System.getHashedDeviceId(context) + "\n"
        platformInfo += "Device model: " + Utils.getDevice(context).deviceModelVerbose + "\n"
        return platformInfo
    }

    @JvmStatic
    fun getAccountsFailedRegistrationsString(accounts: IAccounts): String {
        // Lists only accounts that have an error whose code is not 200, so a disabled account also
        // appears if it holds an error. Rows use the same name and type columns as
        // getAccountString.
        var failedRegistrations = ""

        failedRegistrations += "\nFailed Registrations:\n"
        val accountList: List<Account?> = accounts.accounts

        failedRegistrations += "-----------------------------\n"
        failedRegistrations += "Name\tType\tCode\n"
        failedRegistrations += "-----------------------------\n"

        for (account in accountList) {
            if (account!!.error != null) {
                if (account.error!!.code != 200) {
                    failedRegistrations += account.identifier + "\t" + account.type.name + "\t" + account.error!!.code + "\n"
                }
            }
        }

        failedRegistrations += "-----------------------------\n"
        failedRegistrations += "\n"
        return failedRegistrations
    }

    /**
     * Sends the file content as responses bit-by-bit,
     * each message holding at most [MAX_MESSAGE_SIZE] characters.
     *
     * "Text" type files are well handled; "binary" type files could be
     * corrupted because of the string conversion and the line separators.
     */
    @JvmStatic
    @Throws(RemoteDebugException::class)
    fun readFile(remoteDebugController: RemoteDebugController, filePath: String?) {
        // Declared outside the try so the finally block can close the reader even when opening or
        // reading fails.
        var br: BufferedReader? = null

        try {
            br = BufferedReader(
                InputStreamReader(
                    Factories.getIOFactory().newFileInputStream(filePath),
                    StandardCharsets.UTF_8
                )
            )
            var sb = StringBuilder(MAX_MESSAGE_SIZE)
            // Every line counts its separator toward MAX_MESSAGE_SIZE, so msgLen tracks the length
            // of the buffered message.
            val lineSeparator = System.getProperty("line.separator")
            var msgLen = 0

            var line: String? = ""
            while ((br.readLine().also { line = it }) != null) {
                var curLine = line
                // split message if message length exceeds max message size.
                while (curLine!!.length + msgLen + lineSeparator.length >= MAX_MESSAGE_SIZE) {
                    // Fills the current message exactly up to the limit less one separator's
                    // length, sends it and continues with the rest of the line. With an empty
                    // buffer and "\n" as separator, a 10000-character line sends its first 7999
                    // characters, and the remaining 2001 characters plus "\n" start the next
                    // message with msgLen 2002.
                    val reminder = MAX_MESSAGE_SIZE - msgLen - lineSeparator.length
                    val firstPart = curLine.substring(0, reminder)
                    remoteDebugController.sendResponse(sb.append(firstPart).toString())
                    sb = StringBuilder(MAX_MESSAGE_SIZE)
                    curLine = curLine.substring(reminder, curLine.length)
                    msgLen = 0
                }

                msgLen += curLine.length + lineSeparator.length
                sb.append(curLine).append(lineSeparator)
            }

            // Sends the last partial message; an empty file produces no response.
            if (sb.length > 0) {
                remoteDebugController.sendResponse(sb.toString())
            }
        } catch (e: Exception) {
            Log.fail(TAG, "", e)
            // Every failure, including a failed send, is logged and rethrown as
            // RemoteDebugException with only the original message.
            throw RemoteDebugException(e.message)
        } finally {
            try {
                if (br != null) br.close()
            } catch (e: IOException) {
                Log.fail(TAG, "", e)
            }
        }
    }

    @JvmStatic
    fun checkBriaUpdate(context: Context): String {
        // Compares the installed versionName with the version scraped from the app's public store
        // details page and returns a short human-readable verdict.
        val packagename = context.getPackageName()
        val msg = StringBuilder()

        var versionActual: String? = ""
        try {
            // If the package itself cannot be found the method stops here and makes no network
            // request.
            versionActual =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
            Log.d(TAG, "VersionActual: $versionActual")
            msg.append("You have ").append(packagename).append(" with ")
                .append(versionActual).append(" version.\n")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.d(TAG, "Existing version information is not available.\n")
            msg.append("Existing version information is not available.\n")
            return msg.toString()
        }

        val html: String =
            getHtml("https://play.google.com/store/apps/details?id=" + packagename)
        Log.d(TAG, "URL: https://play.google.com/store/apps/details?id=$packagename")
        // Looks for the first softwareVersion element and keeps the text between its first ">" and
        // the following "<". A match on softwareVersion">X</dd yields X. A failed download gives
        // an empty page, no match is found, and the method reports that market version information
        // is not available.
        val pattern = Pattern.compile("softwareVersion\">[^<]*</dd")
        val matcher = pattern.matcher(html)
        if (matcher.find()) {
            var versionMarket = matcher.group(0)
                .substring(matcher.group(0).indexOf(">") + 1, matcher.group(0).indexOf("<"))
            Log.d(TAG, "VersionAvailable: $versionMarket")
            // Plain string equality, so any formatting difference between the installed and listed
            // version counts as an available update.
            if (versionMarket == versionActual) {
                msg.append("Bria is up to date.\n")
            } else {
                msg.append(versionMarket).append(" version is availble.\n")
            }
        } else {
            Log.d(TAG, "Market version information is not available.\n")
            msg.append("Market version information is not available.\n")
        }
        return msg.toString()
    }

    private fun getHtml(aUrl: String): String {
        // Reads the response synchronously on the calling thread and joins lines with no
        // separators. Any exception is logged and ends the read, so the caller gets whatever text
        // was read before the failure, often an empty string.
        val sb = StringBuilder()
        var urlCon: URLConnection? = null
        var `is`: InputStreamReader? = null
        try {
            val url = URL(aUrl)
            urlCon = url.openConnection()
            urlCon!!.setRequestProperty(
                "User-Agent",
                "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)"
            )
            `is` = InputStreamReader(urlCon.getInputStream())
            val br = BufferedReader(`is`)
            var s: String? = ""
            while ((br.readLine().also { s = it }) != null) {
                sb.append(s)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch HTML", e)
        }
        return sb.toString()
    }

    private fun isWiredHeadsetOn(audioManager: AudioManager): Boolean {
        // Only headphones and headsets count as wired here; other wired output types do not.
        val audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (deviceInfo in audioDevices) {
            if (deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                || deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
            ) return true
        }
        return false
    }

    // Function to return the subtype of the network
    private fun getNetworkSubTypeReadable(extraMobileTypeInfo: Int): String {
        // The explicit UNKNOWN constant prints "Unknown", while any value without its own case
        // prints "UNKNOWN".
        return when (extraMobileTypeInfo) {
            TelephonyManager.NETWORK_TYPE_GPRS -> "GPRS (~ 100 kbps)"
            TelephonyManager.NETWORK_TYPE_EDGE -> "EDGE (~ 50-100 kbps)"
            TelephonyManager.NETWORK_TYPE_UMTS -> "UMTS (~ 400-7000 kbps)"
            TelephonyManager.NETWORK_TYPE_HSDPA -> "HSDPA (~ 2-14 Mbps)"
            TelephonyManager.NETWORK_TYPE_HSPA -> "HSPA (~ 700-1700 kbps)"
            TelephonyManager.NETWORK_TYPE_HSUPA -> "HSUPA (~ 1-23 Mbps)"
            TelephonyManager.NETWORK_TYPE_CDMA -> "CDMA (~ 14-64 kbps)"
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> "EVDO rev. 0 (~ 400-1000 kbps)"
            TelephonyManager.NETWORK_TYPE_EVDO_A -> "EVDO rev. A (600-1400 kbps)"
            TelephonyManager.NETWORK_TYPE_EVDO_B -> "EVDO rev. B (~ 5 Mbps)"
            TelephonyManager.NETWORK_TYPE_1xRTT -> "1xRTT (~ 50-100 kbps)"
            TelephonyManager.NETWORK_TYPE_LTE -> "LTE (~ 10+ Mbps)"
            TelephonyManager.NETWORK_TYPE_EHRPD -> "eHRPD (~ 1-2 Mbps)"
            TelephonyManager.NETWORK_TYPE_IDEN -> "iDen (~25 kbps)"
            TelephonyManager.NETWORK_TYPE_HSPAP -> "HSPA+ (~ 10-20 Mbps)"
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> "Unknown"
            else -> "UNKNOWN"
        }
    }
}
