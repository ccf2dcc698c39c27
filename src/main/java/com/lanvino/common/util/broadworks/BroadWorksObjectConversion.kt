/*
 * Converts BroadWorks XSI result objects into app entities. Basic and enhanced call logs become a
 * CallLogEntity map keyed by a numeric id, and enterprise directory details become a list of
 * BWContactDataObject. Each call log entry point walks the placed, received and missed lists in
 * that order, tags each entry OUTGOING, INCOMING or MISSED, and passes it to the private per-entry
 * converter for its log format. Those converters share the helpers below: timestamps become epoch
 * milliseconds, string ids become ints, and null strings become empty ones. No state is kept
 * between calls.
 */
package com.lanvino.common.util.broadworks

import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.contacts.bw.BWContactDataObject
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.broadworks.`object`.CallLogs
import com.lanvino.common.util.broadworks.`object`.CallLogsEntry
import com.lanvino.common.util.broadworks.`object`.DirectoryDetails
import com.lanvino.common.util.broadworks.`object`.EnhancedCallLogs
import com.lanvino.common.util.broadworks.`object`.EnhancedCallLogsEntry
import com.lanvino.common.util.broadworks.`object`.Enterprise
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object BroadWorksObjectConversion {

    private const val TAG = "BroadWorksObjectConversion"

    /**
     * Convert to map of CallLogEntities
     */
    fun toCallLogEntityMap(
        xmlCallLogs: CallLogs,
        account: Account
    ): ConcurrentHashMap<Long, CallLogEntity> {
        // Entries are keyed by their derived id, and the lists are processed placed, then
        // received, then missed. Two entries that map to the same id therefore keep only the one
        // written last. Ids can clash because only the last nine digits are kept, or because a
        // random id was generated.
        val map = ConcurrentHashMap<Long, CallLogEntity>()

        xmlCallLogs.placed.forEach {
            val callLogEntity = toCallLogEntity(it, account, CallType.OUTGOING)
            map[callLogEntity.id.toLong()] = callLogEntity
        }
        xmlCallLogs.received.forEach {
            val callLogEntity = toCallLogEntity(it, account, CallType.INCOMING)
            map[callLogEntity.id.toLong()] = callLogEntity
        }
        xmlCallLogs.missed.forEach {
            val callLogEntity = toCallLogEntity(it, account, CallType.MISSED)
            map[callLogEntity.id.toLong()] = callLogEntity
        }
        return map
    }

    /**
     * Convert to map of CallLogEntities
     */
    fun toCallLogEntityMap(
        xmlEnhancedCallLogs: EnhancedCallLogs,
        account: Account
    ): ConcurrentHashMap<Long, CallLogEntity> {
        // Same keying and list order as the basic overload. Ids here come from hexadecimal
        // parsing, so different source ids can still reduce to the same last nine digits.
        val map = ConcurrentHashMap<Long, CallLogEntity>()

        xmlEnhancedCallLogs.placed.forEach {
            val callLogEntity = toCallLogEntity(it, account, CallType.OUTGOING)
            map[callLogEntity.id.toLong()] = callLogEntity
        }
        xmlEnhancedCallLogs.received.forEach {
            val callLogEntity = toCallLogEntity(it, account, CallType.INCOMING)
            map[callLogEntity.id.toLong()] = callLogEntity
        }
        xmlEnhancedCallLogs.missed.forEach {
            val callLogEntity = toCallLogEntity(it, account, CallType.MISSED)
            map[callLogEntity.id.toLong()] = callLogEntity
        }
        return map
    }


    private fun toCallLogEntity(
        basicCallLogsEntry: CallLogsEntry,
        account: Account,
        callType: CallType
    ): CallLogEntity {

        // A null phone number becomes an empty string before it is passed to SipAddressUtils for
        // the number and domain fields.
        val displayNumber = nonNullString(basicCallLogsEntry.phoneNumber)

        val number = SipAddressUtils.removeDomain(displayNumber)
        val domain = SipAddressUtils.getDomain(displayNumber)

        return CallLogEntity().also {
            // Passing false selects basic id parsing, which keeps only the part of the id before
            // the first ':'.
            it.id = convertCallLogIdFromStringToInt(basicCallLogsEntry.callLogId, false).toLong()
            it.number = number
            it.callType = callType
            it.date = convertTimeFromStringToMillis(basicCallLogsEntry.time)
            it.durationSeconds = -1 // duration is unknown
            it.remoteName = nonNullString(basicCallLogsEntry.name)
            it.remoteDomain = domain
            it.accountDomain = account.getStr(EAccountSetting.Domain)
            it.externalId = basicCallLogsEntry.callLogId
        }
    }

    private fun toCallLogEntity(
        enhancedCallLogsEntry: EnhancedCallLogsEntry,
        account: Account,
        callType: CallType
    ): CallLogEntity {

        val displayNumber: String
        val displayName: String

        // For outgoing calls the remote party is the connected party. For received and missed
        // calls it is the calling presentation identity.
        if (callType == CallType.OUTGOING) {
            displayNumber = nonNullString(enhancedCallLogsEntry.connectedNumber)
            displayName = nonNullString(enhancedCallLogsEntry.connectedName)
        } else {
            displayNumber = nonNullString(enhancedCallLogsEntry.callingPresentationNumber)
            displayName = nonNullString(enhancedCallLogsEntry.callingPresentationName)
        }

        val remoteNumber = SipAddressUtils.removeDomain(displayNumber)
        val remoteDomain = SipAddressUtils.getDomain(displayNumber)

        return CallLogEntity().also {
            it.id = convertCallLogIdFromStringToInt(enhancedCallLogsEntry.callLogId, true).toLong()
            it.number = remoteNumber
            it.callType = callType
            it.date = convertTimeFromStringToMillis(enhancedCallLogsEntry.time)
            // Unlike basic entries, which always store -1, the duration here is derived from the
            // answer and release times.
            it.durationSeconds = getDurationInSeconds(enhancedCallLogsEntry)
            it.remoteName = nonNullString(displayName)
            it.remoteDomain = remoteDomain
            it.accountDomain = account.getStr(EAccountSetting.Domain)
            it.externalId = enhancedCallLogsEntry.callLogId
        }
    }

    private fun convertTimeFromStringToMillis(timeStr: String): Long {
        return try {
            // A new SimpleDateFormat is created on each call because instances are not
            // thread-safe. Before parsing, every 'Z' in the input is rewritten as an explicit
            // '+00:00' offset.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
            val workingTimeStamp = timeStr.replace("Z", "+00:00")

            val parsedDate = sdf.parse(workingTimeStamp)
            parsedDate.time
        } catch (err: Exception) {
            CrashInDebug.with(TAG, err)
            0
        }
    }

    private fun convertCallLogIdFromStringToInt(callLogIdStr: String, fromEnhancedLogs: Boolean): Int {
        //create some random number if there is no call-log id
        val intCallLogId = if (TextUtils.isEmpty(callLogIdStr)) {
            // An empty id yields a random value from 100000 to 199999. Such values are not stable
            // between conversions and can collide with each other.
            Random().nextInt(100000) + 100000
        } else {

            // Worked values: the enhanced id "1F" parses as hexadecimal to "31". The basic id
            // "12345:678" becomes "12345".
            var convertedCallLogId = if (fromEnhancedLogs) {
                //value may be big in 'enhanced' calllogs, which may represent hexadecimal digits
                BigInteger(callLogIdStr, 16).toString()
            } else {
                //'basic' calllog ids use the part before the first ':'
                callLogIdStr.substringBefore(":")
            }

            //those ids may be too big for an int. Take the last 9 digits
            if (!TextUtils.isEmpty(convertedCallLogId) && convertedCallLogId.length > 9) {
                // Keeping the last nine digits guarantees the value fits in an Int, since
                // 999999999 is below Int.MAX_VALUE. For example, "12345678901" becomes
                // "345678901".
                convertedCallLogId = convertedCallLogId.substring(convertedCallLogId.length - 9, convertedCallLogId.length)
            }

            if (TextUtils.isEmpty(convertedCallLogId)) {
                // This is reached when a basic id starts with ':', which leaves nothing before the
                // separator.
                0
            } else {
                convertedCallLogId.toInt()
            }
        }

        return intCallLogId
    }

    private fun getDurationInSeconds(enhancedCallLogsEntry: EnhancedCallLogsEntry): Int {
        // A missing answer time means the call was never answered, so the duration is 0. Note that
        // releaseTime is not checked in this case.
        if (TextUtils.isEmpty(enhancedCallLogsEntry.answerTime)) {
            return 0
        } else {
            val seconds: Long
            var duration: Int
            try {
                val startTime = java.lang.Long.valueOf(enhancedCallLogsEntry.answerTime)// milliseconds
                val endTime = java.lang.Long.valueOf(enhancedCallLogsEntry.releaseTime)// milliseconds
                val difference = endTime - startTime
                // The millisecond difference is truncated to whole seconds. For example, answer
                // 1500 and release 4700 gives 3200 ms, which becomes 3 seconds.
                seconds = TimeUnit.MILLISECONDS.toSeconds(difference)

                //convert to int
                duration = seconds.toInt()
            } catch (numberFormatException: NumberFormatException) {
                Log.d(TAG, numberFormatException.message, numberFormatException)
                // A non-numeric answer or release time logs the error and returns -1, the same
                // "unknown" value that basic entries use.
                duration = -1
            }

            return duration
        }
    }

    fun toDataObjects(enterpriseContacts: Enterprise): ArrayList<BWContactDataObject> {
        val arrayListDataObjects = ArrayList<BWContactDataObject>()

        // The output list keeps the directory's iteration order, with one data object per
        // directory entry.
        enterpriseContacts.enterpriseDirectory.iterateDirectoryDetails().forEach {
            val dataObj = toDataObject(it)

            arrayListDataObjects.add(dataObj)
        }

        return arrayListDataObjects
    }

    private fun toDataObject(objDirectoryDetails: DirectoryDetails): BWContactDataObject {
        // Every field goes through nonNullString, so the data object never receives null strings.
        return BWContactDataObject(
            nonNullString(objDirectoryDetails.userId),
            nonNullString(objDirectoryDetails.firstName),
            nonNullString(objDirectoryDetails.lastName),
            nonNullString(objDirectoryDetails.number),
            nonNullString(objDirectoryDetails.extension),
            nonNullString(objDirectoryDetails.impId),
            nonNullString(objDirectoryDetails.bridgeId),
            nonNullString(objDirectoryDetails.roomId),
            nonNullString(objDirectoryDetails.email),
            nonNullString(objDirectoryDetails.zip),
            nonNullString(objDirectoryDetails.location),
            nonNullString(objDirectoryDetails.mobileNumber)
        )
    }

    private fun nonNullString(origValue: String?): String {
        // Null is mapped to an empty string. Non-null values, including blank ones, are returned
        // unchanged.
        return origValue ?: ""
    }

}
