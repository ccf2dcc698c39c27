/*
 * Moves call log rows once from a legacy SQLite database file into the Room call log table.
 * tryToMigrateFromOldDatabaseIfNecessary checks that the legacy file exists, reads its rows
 * through CallLogDbMigrationHelper and deletes the file. Only after that does it write the rows,
 * and only when the current owner has no Room records yet. Each old row is converted by mapping
 * its numeric call status to a CallType and turning null strings into empty ones. The nested
 * CallLogParcel carries a CallLog through an Android Parcel, so its write order and read order
 * must stay identical.
 */
package com.lanvino.common.controller.calllog.db.migration

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lanvino.common.controller.calllog.db.calllogtable.CallLog
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogBaseDao
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.db.calllogtable.CallTypeConverter
import com.lanvino.common.controller.commlog.db.CallLogDbMigrationHelper
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import io.reactivex.schedulers.Schedulers

/**
 * Class CallLogRoomDbMigrationHelper is responsible for migrating call log from old database to the new room database.
 */
object CallLogRoomDbMigrationHelper {

    private const val TAG = "CallLogRoomDbMigrationHelper"

    /**
     * Shared with the nested CallLogParcel, which uses it to turn a CallType into its parcel
     * string form and back.
     */
    private val mCallTypeConverter =
        CallTypeConverter()

    /**
     * Converts every old parcel before writing anything, then inserts them all with a single put
     * call and blocks until the io-scheduled write emits its list of Long values. A conversion
     * exception reaches the caller's catch, so one unknown status aborts the whole batch with
     * nothing written.
     */
    private fun migrateWriteOld(
        oldCallLogParcels: List<CallLogDbMigrationHelper.CallLogParcel>,
        callLogBaseDao: CallLogBaseDao
    ): List<Long> {
        val callLogEntities = oldCallLogParcels.map { oldParcel ->
            convertOldParcelToEntity(oldParcel)
        }
        val resultList = callLogBaseDao.put(callLogEntities)
            .subscribeOn(Schedulers.io())
            .blockingGet()!!
        return resultList
    }

    /**
     * Every exception raised inside, including conversion and dao failures, is handed to
     * CrashInDebug instead of propagating to the caller.
     */
    internal fun tryToMigrateFromOldDatabaseIfNecessary(
        context: Context,
        callLogBaseDao: CallLogBaseDao,
        settings: Settings
    ) {
        try {
            if (!isOldDatabaseExist(context)) return
            Log.d(TAG, "Old database exist, read old call logs...")

            val oldCallLogs = CallLogDbMigrationHelper.migrateCallLogRead(context)
            Log.d(TAG, "Old call logs read successfully, count ${oldCallLogs.size}")

            Log.d(TAG, "Try to delete old database...")
            // The file is deleted before the Room emptiness check and before the write. If the
            // table already has rows, or the write fails, the old records are gone anyway. A later
            // call then finds no file and returns at once.
            if (tryToDeleteOldDatabase(context)) {
                Log.i(TAG, "Old database deleted successfully")
            } else {
                Log.w(TAG, "Old database deletion failed")
            }

            if (oldCallLogs.isEmpty()) {
                Log.d(TAG, "Old database is empty, nothing to migrate")
                return
            }

            val owner = settings.getOwner()
            // The count is scoped to the owner returned by settings and is fetched synchronously
            // on the io scheduler.
            val currentRecordsCount = callLogBaseDao.getCount(owner).subscribeOn(Schedulers.io()).blockingGet()

            // A null count is treated like a non-empty table, so migration runs only when the dao
            // reports exactly zero rows for this owner.
            if (currentRecordsCount == null || currentRecordsCount != 0) {
                Log.w(
                    TAG, "Room database is not empty, abort migration"
                )
                return
            }

            Log.d(
                TAG,
                "Room database is empty and old database has records, migrate..."
            )
            migrateWriteOld(oldCallLogs, callLogBaseDao)
            Log.d(TAG, "Migration done successfully")
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
        }
    }

    private fun tryToDeleteOldDatabase(context: Context): Boolean {
        // Returns false when the file could not be removed; the result is only logged by the
        // caller.
        return context.deleteDatabase("camm_logs_6.db")
    }

    private fun isOldDatabaseExist(context: Context): Boolean {
        val databaseList = context.databaseList()
        // Uses an exact match against the names Context reports in the app's database directory.
        return databaseList.contains("camm_logs_6.db")
    }

    private fun convertOldParcelToEntity(oldCallLogParcel: CallLogDbMigrationHelper.CallLogParcel): CallLogEntity {
        // Rows whose number is exactly "#HostedCollab" are handled differently for call type,
        // number and remote name.
        val hostedCollab =
            oldCallLogParcel.number == "#HostedCollab"
        // Call status codes as stored in the old database
        val callType = when (oldCallLogParcel.callStatus) {
            0 -> CallType.INCOMING
            1 -> CallType.OUTGOING
            2 -> CallType.MISSED
            3 -> CallType.CONFERENCE
            else -> if (hostedCollab) {
                CallType.CONFERENCE_HOSTED
            } else {
                throw Exception("Unknown call status ${oldCallLogParcel.callStatus}")
            }
        }
        // Hosted rows keep the marker as their number; other rows have their domain stripped, and
        // a null result is stored as "".
        val callerNumber = if (hostedCollab) {
            oldCallLogParcel.number
        } else {
            SipAddressUtils.removeDomain(oldCallLogParcel.number)
        }
        // Hosted rows take the old name field, while other rows take remoteName.
        val remoteName = if (hostedCollab) {
            oldCallLogParcel.name
        } else {
            oldCallLogParcel.remoteName
        }
        // Fields with no old counterpart are filled with fixed values: externalId and deviceName
        // are "" and deleted is false. unread is true only when newLog equals exactly 1.
        val newEntity = CallLogEntity(
            number = callerNumber ?: "",
            callType = callType,
            date = oldCallLogParcel.dtime,
            durationSeconds = oldCallLogParcel.duration,
            provisioningUser = oldCallLogParcel.user ?: "",
            accountUsername = oldCallLogParcel.accUsername ?: "",
            accountDomain = oldCallLogParcel.accDomain ?: "",
            remoteDomain = oldCallLogParcel.remoteAccHost ?: "",
            remoteName = remoteName ?: "",
            recordFileName = oldCallLogParcel.recordingFile ?: "",
            forwardedTo = oldCallLogParcel.forwardedTo ?: "",
            hostedCollab = hostedCollab,
            externalId = "",
            unread = oldCallLogParcel.newLog == 1,
            deviceName = "",
            deleted = false
        )
        return newEntity
    }

    /**
     * Mutable CallLog implementation that can be written to and rebuilt from a Parcel.
     */
    data class CallLogParcel(
        override var number: String,
        override var callType: CallType,
        override var date: Long,
        override var durationSeconds: Int,
        override var provisioningUser: String,
        override var accountUsername: String,
        override var accountDomain: String,
        override var remoteDomain: String,
        override var remoteName: String,
        override var recordFileName: String,
        override var forwardedTo: String,
        override var hostedCollab: Boolean,
        override var externalId: String,
        override var unread: Boolean,
        override var serverId: Long,
        override var syncRevision: Long,
        override var deviceName: String,
        override var deleted: Boolean,
        override var videoCall: Boolean
    ) : CallLog, Parcelable {

        constructor(callLog: CallLog) : this(
            callLog.number,
            callLog.callType,
            callLog.date,
            callLog.durationSeconds,
            callLog.provisioningUser,
            callLog.accountUsername,
            callLog.accountDomain,
            callLog.remoteDomain,
            callLog.remoteName,
            callLog.recordFileName,
            callLog.forwardedTo,
            callLog.hostedCollab,
            callLog.externalId,
            callLog.unread,
            callLog.serverId,
            callLog.syncRevision,
            callLog.deviceName,
            callLog.deleted,
            callLog.videoCall
        )

        /**
         * Reads values in exactly the order writeToParcel writes them; reordering either side
         * shifts every later field. Null strings become "", but a null call type string fails on
         * !!.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            mCallTypeConverter.toCallType(parcel.readString()!!),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString() ?: "",
            parcel.readBoolean(),
            parcel.readBoolean()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(number)
            parcel.writeString(mCallTypeConverter.fromCallType(callType))
            parcel.writeLong(date)
            parcel.writeInt(durationSeconds)
            parcel.writeString(provisioningUser)
            parcel.writeString(accountUsername)
            parcel.writeString(accountDomain)
            parcel.writeString(remoteDomain)
            parcel.writeString(remoteName)
            parcel.writeString(recordFileName)
            parcel.writeString(forwardedTo)
            // Written as byte 1 or 0 and read back as true for any non-zero byte. unread uses the
            // same scheme, while deleted and videoCall use the Parcel boolean calls on both sides.
            parcel.writeByte(if (hostedCollab) 1.toByte() else 0.toByte())
            parcel.writeString(externalId)
            parcel.writeByte(if (unread) 1.toByte() else 0.toByte())
            parcel.writeLong(serverId)
            parcel.writeLong(syncRevision)
            parcel.writeString(deviceName)
            parcel.writeBoolean(deleted)
            parcel.writeBoolean(videoCall)
        }

        /**
         * Returns 0 because no field holds a file descriptor or other special object.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up a Parcelable's creator through a static field named CREATOR, which is
         * why the companion object carries that name.
         */
        companion object CREATOR : Parcelable.Creator<CallLogParcel> {
            override fun createFromParcel(parcel: Parcel): CallLogParcel {
                return CallLogParcel(parcel)
            }

            /**
             * Returns an array of nulls that the Parcel machinery then fills with created
             * instances.
             */
            override fun newArray(size: Int): Array<CallLogParcel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
