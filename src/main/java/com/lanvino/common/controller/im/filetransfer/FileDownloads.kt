/*
 * Hands IM file attachments to Android's DownloadManager and keeps one Info per message in a
 * copy-on-write list, which is republished through a BehaviorProcessor after starts, completions
 * and cancels. Completion and notification-click broadcasts are registered at construction and
 * handled on imExecutor. A successful download writes its FileInfo back to the message through
 * ImData, and a failed one is flagged on its Info. A debounced subscription to ImData changes
 * removes DownloadManager jobs whose message no longer exists. The companion's inferState combines
 * a message with the published list to get a display State.
 */
package com.lanvino.common.controller.im.filetransfer

import android.app.Application
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment

import com.lanvino.common.R
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ConversationMessage
import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.forEach
import com.lanvino.common.util.Log

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Tracks file download states for IM messages.
 */
class FileDownloads(
    private val application: Application,
    private val getString: (Int) -> String,
    private val imExecutor: Executor,
    private val imData: ImData,
    private val downloadManager: DownloadManager,
) {
    private val TAG = "FileDownloads"

    enum class State {
        DownloadNotInitiated,
        DownloadInProgress,
        DownloadFinishedOk,
        DownloadError,
    }

    /**
     * failed and reason change in place when a download fails, so holders of the emitted list see
     * the new values without a new Info being created.
     */
    class Info(
        val conversationId: ConversationId,
        val conversationMessageId: ConversationMessageId,
        /** DownloadManager's download ID. */
        val downloadId: Long,
        var failed: Boolean,
        /** Numeric underlying DownloadManager value. */
        var reason: Int,
    )

    /**
     * start removes any earlier entry for the same message before adding, so each message has at
     * most one entry. Callers and imExecutor both touch this list, and copy-on-write lets an
     * iteration run while another thread changes it.
     */
    private val infos = CopyOnWriteArrayList<Info>()

    /**
     * Starts with an empty list, so a new subscriber gets a value at once. Later emissions pass
     * the live infos list itself, not a copy.
     */
    private val processor: BehaviorProcessor<Collection<Info>> = BehaviorProcessor.createDefault(emptyList())
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("FileDownloads", "Received: $intent")
            if (intent == null) {
                Log.w("FileDownloads", "Intent is null.")
                return
            }
            // onReceive runs on the main thread, so the DownloadManager query and ImData access
            // are moved onto imExecutor.
            imExecutor.execute {
                when (intent.action) {
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                        // A missing extra gives -1, which matches no Info, so
                        // handleDownloadComplete only logs and returns.
                        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                        handleDownloadComplete(downloadId)
                    }

                    DownloadManager.ACTION_NOTIFICATION_CLICKED -> {
                        val ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS)
                        // Only the first clicked id is used. A missing or empty array gives -1,
                        // which handleNotificationClicked reports as an unknown id.
                        val id = ids?.firstOrNull() ?: -1
                        handleNotificationClicked(id)
                    }

                    else -> CrashInDebug.with("FileDownloads", "Unexpected action: " + intent.action)
                }
            }
        }
    }
    private val trackMessageAndConversationDeletions: Disposable

    init {
        val filter = IntentFilter().apply {
            addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
        }
        application.registerReceiver(broadcastReceiver, filter)
        // A burst of ImData changes leads to a single purge 2 seconds after the last one.
        // onBackpressureLatest drops intermediate events if the purge is slow, and observeOn puts
        // the purge on the same executor as the broadcast handling.
        trackMessageAndConversationDeletions = imData.trackAll().onBackpressureLatest()
            .debounce(2, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(Schedulers.from(imExecutor))
            .subscribe(
                { purgeDownloadsForDeletedMessagesAndConversations() },
                { e -> CrashInDebug.with(TAG, e) }
            )
    }

    fun start(
        conversationId: ConversationId,
        conversationMessageId: ConversationMessageId,
        uriString: String,
        fileName: String,
    ) {
        Log.i(TAG, "Starting download of $uriString")

        // Restarting a download for a message drops its previous Info from tracking, so inferState
        // sees only the new download.
        infos.find { it.conversationMessageId == conversationMessageId }
            ?.let { infos.remove(it) }

        // If parsing, building or enqueueing throws, the error is reported and no Info is added.
        // The list is still emitted below.
        try {
            val uri = Uri.parse(uriString)

            val appName = getString(R.string.app_name)
            val title = String.format(getString(R.string.tAppNameFileName), appName, fileName)

            val request =
                DownloadManager.Request(uri)
                    .setTitle(title)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toLocalFileName(fileName))

            request.allowScanningByMediaScanner()

            val downloadId = downloadManager.enqueue(request)
            // The entry counts as in progress (failed false, reason 0) until a completion
            // broadcast updates it.
            val info = Info(conversationId, conversationMessageId, downloadId, failed = false, reason = 0)
            infos.add(info)
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
        }

        processor.onNext(infos)
    }

    /** Keeps the received file name as a single entry inside the downloads folder. */
    private fun toLocalFileName(fileName: String): String {
        val name = fileName.replace('/', '_').replace('\\', '_')
        // Examples: "a/b.txt" becomes "a_b.txt", and ".." becomes "__" so it cannot name a parent
        // directory. "a.txt" and "" are left unchanged.
        return if (name.isNotEmpty() && name.all { it == '.' }) name.replace('.', '_') else name
    }

    /**
     * Matches the broadcast id against tracked downloads, then reads the final status from
     * DownloadManager. The Info is removed on success or an empty result and marked on failure,
     * and then the list is emitted again.
     */
    internal fun handleDownloadComplete(downloadId: Long) {
        val info = infos.find { it.downloadId == downloadId }
        if (info == null) {
            Log.w(TAG, "Could not find info for $downloadId")
            return
        }

        val query = DownloadManager.Query().setFilterById(downloadId)
        downloadManager.query(query)?.use { cursor ->
            if (cursor.count == 0) {
                Log.i(TAG, "Download $downloadId seems to be user canceled.")
                infos.remove(info)
            } else {
                cursor.forEach {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    when (status) {
                        // These statuses are not expected after a completion broadcast. They are
                        // only logged, and the Info stays as it is.
                        DownloadManager.STATUS_PAUSED -> Log.fail(TAG, "Unexpected status paused.")
                        DownloadManager.STATUS_PENDING -> Log.fail(TAG, "Unexpected status pending.")
                        DownloadManager.STATUS_RUNNING -> Log.fail(TAG, "Unexpected status running.")
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            Log.i(TAG, "Download successful.")

                            val message = imData.getMessage(info.conversationMessageId)
                            if (message == null) {
                                Log.e(TAG, "Unknown message: ${info.conversationMessageId}")
                                // Skips to the next row and leaves the Info tracked with failed
                                // still false.
                                return@forEach
                            }
                            val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            val fileInfo = FileInfo.from(localUri)
                            Log.i(TAG, "Local file path: $localUri, $fileInfo")
                            message.fileInfo = fileInfo
                            // Once the message has a fileInfo, inferState returns
                            // DownloadFinishedOk regardless of any Info, so the entry can be
                            // removed.
                            imData.updateMessageSynced(message)

                            infos.remove(info)
                        }
                        DownloadManager.STATUS_FAILED -> {
                            val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                            Log.w(TAG, "Download failed with reason: $reason")
                            // The Info is kept with failed true, so inferState reports
                            // DownloadError until start or cancelDownload removes it.
                            info.failed = true
                            info.reason = reason
                        }
                    }
                }
            }
        }

        processor.onNext(infos)
    }

    /**
     * Opens the main activity on the conversation that owns the clicked download.
     */
    internal fun handleNotificationClicked(downloadId: Long) {
        val info = infos.find { it.downloadId == downloadId }
        if (info == null) {
            CrashInDebug.with(TAG, "Could not find info for $downloadId")
            return
        }

        val intent = Intent(application, ModuleClassFinder.getInstance().mainActivityClass)
        // Starting an activity from an Application context rather than an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val conversationId = info.conversationId
        ensure exhaustive when (conversationId) {
            is ConversationId.OneOnOneId -> {
                intent.action = "ACTION_SHOW_ONE_ON_ONE"
                intent.putExtra("SHOW_ONE_ON_ONE_EXTRA_ID", conversationId.id)
            }
            is ConversationId.ChatRoomId -> {
                intent.action = "ACTION_SHOW_CHAT_ROOM"
                intent.putExtra("SHOW_CHAT_ROOM_EXTRA_ID", conversationId.id)
            }
        }

        application.startActivity(intent)
    }

    /**
     * Subscribers first receive the latest list, then each later emission.
     */
    val flowable: Flowable<Collection<Info>>
        get() = processor

    val currentState: Collection<Info>
        get() = infos

    /**
     * Tracking is dropped before DownloadManager removes the job, so a later broadcast for this id
     * finds no Info and only logs.
     */
    fun cancelDownload(info: Info) {
        infos.remove(info)
        downloadManager.remove(info.downloadId)
        processor.onNext(infos)
    }

    /**
     * Runs on imExecutor after debounced ImData changes. It cancels jobs whose message is gone,
     * but it neither removes their Info nor emits a new list.
     */
    private fun purgeDownloadsForDeletedMessagesAndConversations() {
        infos.forEach {
            if (imData.getMessage(it.conversationMessageId) == null) {
                Log.i(TAG, "Deleted message detected. Stopping download.")
                downloadManager.remove(it.downloadId)
            }
        }
    }

    val needsWriteExternalStoragePermission: Boolean
        get() =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                true
            else
                false

    companion object {
        /**
         * Infers what state a download for given `conversationMessage` would be in,
         * based on list of download information currently tracked by `FileDownloads`.
         *
         * @param conversationMessage the message to match against current download state
         * @param infos current download state
         * @return inferred download state for given `conversationMessage`
         */
        fun inferState(conversationMessage: ConversationMessage, infos: Collection<Info>): State {
            // start keeps at most one Info per message, so the first match is the only one.
            val info =
                infos.firstOrNull { it.conversationMessageId == conversationMessage.id }
            return inferState(conversationMessage, info)
        }

        fun inferState(conversationMessage: ConversationMessage, info: Info?): State {
            // A message that has a fileInfo counts as finished even if a failed Info for it is
            // still tracked. For example, fileInfo set with failed true gives DownloadFinishedOk.
            if (conversationMessage.fileInfo != null) {
                return State.DownloadFinishedOk
            }

            if (info == null) {
                return State.DownloadNotInitiated
            }

            return if (info.failed) State.DownloadError else State.DownloadInProgress
        }
    }
}
