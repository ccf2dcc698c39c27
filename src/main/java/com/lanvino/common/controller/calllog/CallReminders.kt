package com.lanvino.common.controller.calllog

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import com.lanvino.common.R
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.Preconditions
import com.lanvino.common.util.SyncObservableDelegate
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.UUID
import org.threeten.bp.Duration

class CallReminders(private val mApplication: Application,
                    private val settings: ISettingsReader<ESetting>,
                    private val systemServices: SystemServices) {

    /**
     * Implemented by whoever shows the reminder alert; called once for each alarm that goes off
     * for this package.
     */
    interface IObserver {
        fun onCallReminder(name: String, date: String, content: String)
    }

    private val mObservers = SyncObservableDelegate<IObserver>()
    private val mCallReminderAlarmIds = HashSet<Int>()
    private val mCallReminderToken = UUID.randomUUID().toString()

    // receives callback from the alarm manager when a call reminder goes off
    private val mCallReminderAlarmReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Preconditions.checkArgument(ACTION_CALL_REMINDER == intent.action, "Invalid call reminder action")
            Log.d(TAG, "Call reminder alarm goes off! Intent = $intent")
            // A broadcast with no extras is ignored entirely, so its request code stays in the set
            // until shutdown clears it.
            if (intent.extras != null) {
                val unknown = mApplication.getString(R.string.pr_status_unknown)
                val undetermined = mApplication.getString(R.string.pr_status_undetermined)
                val packageName = intent.extras!!.getString(KEY_CALL_REMINDER_PACKAGE_NAME, unknown)
                // Every app registering this action name receives the broadcast, so the package
                // extra sent with the alarm is compared here and other packages' reminders are
                // dropped.
                if (packageName != mApplication.packageName
                    || intent.extras!!.getString(KEY_CALL_REMINDER_TOKEN) != mCallReminderToken) {
                    // alarm not for this instance
                    return
                }
                val name = intent.extras!!.getString(KEY_CALL_REMINDER_NAME, unknown)
                val date = intent.extras!!.getString(KEY_CALL_REMINDER_DATE, unknown)
                val content = intent.extras!!.getString(KEY_CALL_REMINDER_CONTENT, undetermined)
                fireOnCallReminder(name, date, content)
                val requestCode = intent.extras!!.getInt(KEY_CALL_REMINDER_ID, 0)
                Log.d(TAG, "Sent notification request for: Name = $name, Date = $date, "
                    + "Content = $content, ID = $requestCode, request code = $requestCode")
                // Removing the code stops clearAllCallReminders from cancelling an alarm that has
                // already fired; a missing ID extra reads as 0 and removes code 0.
                mCallReminderAlarmIds.remove(requestCode)
            }
        }
    }

    init {
        init()
    }

    private fun init() {
        // From Android 13 a runtime receiver must declare whether it is exported; this one only
        // takes the app's own alarm broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mApplication.registerReceiver(mCallReminderAlarmReceiver, IntentFilter(ACTION_CALL_REMINDER),
                Context.RECEIVER_NOT_EXPORTED)
        } else {
            mApplication.registerReceiver(mCallReminderAlarmReceiver, IntentFilter(ACTION_CALL_REMINDER))
        }
    }

    private fun getCallReminderDelay() = Duration.ofSeconds(settings.getInt(ESetting.CallReminderDelay).toLong())

    /**
     * Schedules a call reminder with the alarm manager. When the reminder goes off, a call reminder
     * observer event is fired.
     *
     * @param displayName to be shown in alert text
     * @param textContent to be shown in alert text
     */
    fun scheduleCallReminder(displayName: String, textContent: String) {
        // fetch current time and time zone
        val calendar = Calendar.getInstance()
        val df = DateFormat.getDateTimeInstance()
        df.timeZone = calendar.timeZone
        // The formatted time is when the reminder was scheduled, not when it fires, and is carried
        // in the intent so the alert shows the original moment.
        val dateAndTime = df.format(Date())
        Log.d(TAG, "Scheduling... Name = $displayName, Date = $dateAndTime, "
            + "Content = $textContent, Delay = ${getCallReminderDelay()}")

        // Note: we use a request code as an ID to pass with the intent so we can include
        // multiple alarms at once.
        val requestCode = (System.currentTimeMillis() % 1023).toInt()

        // We expect this intent to be broadcast when the alarm fires.
        val intent = Intent(ACTION_CALL_REMINDER).apply {
            putExtra(KEY_CALL_REMINDER_NAME, displayName)
            putExtra(KEY_CALL_REMINDER_DATE, dateAndTime)
            putExtra(KEY_CALL_REMINDER_CONTENT, textContent)
            putExtra(KEY_CALL_REMINDER_ID, requestCode)
            putExtra(KEY_CALL_REMINDER_PACKAGE_NAME, mApplication.packageName)
            putExtra(KEY_CALL_REMINDER_TOKEN, mCallReminderToken)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            mApplication, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // define time that alarm will fire to be the current time plus reminder delay
        val alarmTime = SystemClock.elapsedRealtime() + getCallReminderDelay().toMillis()

        // tell the alarm manager to wake us up at the alarm time even if the device is asleep
        systemServices.alarmManager
            .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent)

        // store potential request codes so active alarms can be canceled later
        mCallReminderAlarmIds.add(requestCode)
        Log.d(TAG, "Scheduled call reminder alarm with ID $requestCode, request code = $requestCode")
    }

    /**
     * Cancels (i.e. clears) any scheduled call reminders that haven't gone off yet
     */
    private fun clearAllCallReminders() {
        Log.d(TAG, "Clearing all call reminders...")
        // The cancel intent carries no extras, and PendingIntent matching ignores extras, so
        // action plus request code are enough to find each scheduled alarm.
        val clearIntent = Intent(ACTION_CALL_REMINDER)
        for (scheduledAlarmId in mCallReminderAlarmIds) {
            val requestCode = scheduledAlarmId.toInt()
            val pendingIntent = PendingIntent.getBroadcast(
                mApplication, requestCode, clearIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            systemServices.alarmManager.cancel(pendingIntent)
            Log.d(TAG, "Cleared reminder with request code = $requestCode")
        }
        mCallReminderAlarmIds.clear()
    }

    /**
     * Cancels the scheduled alarms and un-registers the alarm receiver.
     */
    fun shutdown() {
        clearAllCallReminders()
        // Unregistering a receiver that was never registered or is already unregistered throws, so
        // shutdown must run at most once per instance.
        mApplication.unregisterReceiver(mCallReminderAlarmReceiver)
    }

    private fun fireOnCallReminder(name: String, date: String, content: String) {
        mObservers.notifyObservers { observer: IObserver ->
            observer.onCallReminder(name, date, content)
        }
    }

    /**
     * Callers get only the observe side; notifications go out through fireOnCallReminder.
     */
    fun getObservable() = mObservers as IObservable<IObserver>

    companion object {
        private const val TAG = "CallReminders"
        private const val ACTION_CALL_REMINDER = "ACTION_CALL_REMINDER"
        // Name and date keys are public while the others stay private.
        const val KEY_CALL_REMINDER_NAME = "KEY_CALL_REMINDER_NAME"
        const val KEY_CALL_REMINDER_DATE = "KEY_CALL_REMINDER_DATE"
        private const val KEY_CALL_REMINDER_CONTENT = "KEY_CALL_REMINDER_CONTENT"
        private const val KEY_CALL_REMINDER_ID = "KEY_CALL_REMINDER_ID"
        private const val KEY_CALL_REMINDER_PACKAGE_NAME = "KEY_CALL_REMINDER_PACKAGE_NAME"
        private const val KEY_CALL_REMINDER_TOKEN = "KEY_CALL_REMINDER_TOKEN"
    }
}
