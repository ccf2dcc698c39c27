/*
 * Mirrors a changing collection of file uploads as Android notifications, one per upload, keyed by
 * its transfer handle. Callers push snapshots into a BehaviorProcessor, which is combined with the
 * latest string lookup and throttled to one pass per 500 ms on the computation scheduler. Each
 * pass builds NotificationData per upload and diffs it against the previous list by
 * notificationId. It then cancels the removed entries and posts the updated and added ones through
 * notify. Receiver avatar and name are resolved once per handle and carried forward from the shown
 * list. The channel is created at construction on Android O and later, and destroy ends the
 * subscription.
 */
package com.lanvino.common.notification

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Build.VERSION.SDK_INT

import androidx.core.app.NotificationManagerCompat

import com.lanvino.common.R
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.filetransfer.FileUpload.Upload
import com.lanvino.common.fileupload.UseCaseFileUploadCanceled
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.diff

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.ModuleClassFinder

class NotificationFileUpload(
	private val application: Application,
	private val notificationManager: NotificationManagerCompat,
	private val notificationChannelGroups: NotificationChannelGroups,
	private val getString: (Int) -> String,
	flowableGetString: Flowable<(Int) -> String>,
	private val branding: Branding,
	private val xmppBuddies: XmppBuddies,
	private val useCaseFileUploadCanceledIntentCreator: UseCaseFileUploadCanceled.IntentCreator
) {
	/**
	 * Last list of notification data kept after a pass; it is the baseline for the next diff and
	 * the cache read by createNotificationData, and it is written only inside the throttled
	 * subscriber.
	 */
	private var shownNotifications = listOf<NotificationData>()

	/**
	 * Seeded with an empty list so combineLatest can emit as soon as flowableGetString emits; that
	 * first pass diffs empty against empty and posts nothing.
	 */
	private val processor = BehaviorProcessor.createDefault<Collection<Upload>>(listOf())

	private var disposables = CompositeDisposable()

	init {
		// Channels exist only from Android O; the id "file_upload" must match the one given to
		// NotificationCompat.Builder in notify, and IMPORTANCE_MIN keeps these entries quiet.
		if (SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
				NotificationChannel(
					"file_upload",
					getString(R.string.tNotificationChannelFileUploads),
					NotificationManager.IMPORTANCE_MIN
				).also { it.group = notificationChannelGroups.messaging.groupId }
			)
		}

		// combineLatest emits only after both sources have emitted, and a new getString re-renders
		// every upload; throttleLatest passes the first item at once, then at most one latest item
		// per 500 ms, so rapid progress ticks collapse into one repost.
		Flowables
			.combineLatest(processor, flowableGetString)
			.throttleLatest(500, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
			.observeOn(Schedulers.computation())
			.subscribe({ updateNotifications(it.first, it.second) }, { CrashInDebug.with("NotificationFileUpload", it) })
			.addTo(disposables)

		Log.d("NotificationFileUpload", "Created.")
	}

	/**
	 * Only stops the subscription; notifications already posted are not cancelled, and later
	 * updateNotifications calls are accepted but never shown.
	 */
	fun destroy() {
		disposables.dispose()
	}

	/**
	 * Public entry point: hands over the full current set of uploads, not a delta; snapshots
	 * arriving within one throttle window are dropped in favour of the latest.
	 */
	fun updateNotifications(uploads: Collection<Upload>) {
		processor.onNext(uploads)
	}

	/**
	 * The getString parameter shadows the constructor field, so texts come from the latest
	 * function delivered by flowableGetString.
	 */
	private fun updateNotifications(uploads: Collection<Upload>, getString: (Int) -> String) {
		val newNotifications = uploads.map { createNotificationData(it) }

		// Notifications are matched by their id
		val diff = shownNotifications.diff(newNotifications) { it.notificationId }

		// Cancel must use the same tag and id as the post in notify, or the old notification stays
		// visible.
		diff.removedItems.forEach {
			notificationManager.cancel(getNotificationTag(), it.notificationId)
		}

		// Only updated and added entries are reposted; unchanged ones stay in the baseline so they
		// are not reported as removed next pass.
		val shownNotifications = diff.updatedItems + diff.addedItems
		this.shownNotifications = diff.unchangedItems + shownNotifications

		shownNotifications.forEach { notificationData ->
			notify(application, notificationManager, getString, branding, useCaseFileUploadCanceledIntentCreator, notificationData)
		}
	}

	private fun createNotificationData(upload: Upload): NotificationData {
		// Matches the shown entry by transfer handle so the bitmap decoding and buddy lookup in
		// getAvatarAndDisplayName run only the first time an upload appears.
		val shownNotificationData = shownNotifications.firstOrNull { it.fileTransferHandle == upload.fileTransfer.handle() }
		val avatarAndDisplayName = if (null != shownNotificationData) {
			shownNotificationData.receiverAvatar to shownNotificationData.receiverName
		} else {
			getAvatarAndDisplayName(application, getString, upload, xmppBuddies)
		}
		val (receiverAvatar, receiverName) = avatarAndDisplayName

		// notificationId equals the handle, e.g. handle 7 gives notification 7, which is also the
		// request code of its PendingIntents in notify.
		return NotificationData(
			notificationId = upload.fileTransfer.handle(),
			fileTransferHandle = upload.fileTransfer.handle(),
			file = upload.fileInfo.name,
			conversationId = upload.conversation.id,
			receiverName = receiverName,
			stage = upload.stage
		).also {
			// receiverAvatar is not a constructor property, so it is set after construction.
			it.receiverAvatar = receiverAvatar
		}
	}

	data class NotificationData(
		val notificationId: Int,
		val fileTransferHandle: Int,
		val file: String,
		val conversationId: ConversationId,
		val receiverName: String,
		val stage: Upload.Stage
	) {
		/**
		 * Declared outside the primary constructor, so it is excluded from the data class's
		 * equals, hashCode and copy.
		 */
		var receiverAvatar: Bitmap? = null
	}
}

private const val TAG = "NotificationFileUpload"

/**
 * Builds one notification for the entry's stage and posts it under the shared tag and its id,
 * replacing any earlier one with the same pair.
 */
private fun notify(
    application: Application,
    notificationManager: NotificationManagerCompat,
    getString: (Int) -> String,
    branding: Branding,
    useCaseFileUploadCanceledIntentCreator: UseCaseFileUploadCanceled.IntentCreator,
    notificationData: NotificationFileUpload.NotificationData
) {
    val notificationId = notificationData.notificationId

    val context = application as Context

    val builder = NotificationCompat.Builder(context, "file_upload")
    builder.setSmallIcon(R.drawable.ic_notif_file)
    builder.setContentTitle(notificationData.receiverName)
    // Grouping by receiver name bundles uploads to the same receiver together.
    builder.setGroup(notificationData.receiverName)
    builder.setLargeIcon(notificationData.receiverAvatar)
    // Progress reposts replace the same notification; alerting once keeps each tick from sounding
    // again.
    builder.setOnlyAlertOnce(true)
    builder.color = branding.colorBrandTint.value

    val tapIntent = when (val conversationId = notificationData.conversationId) {
        is ConversationId.OneOnOneId -> {
            Intent(context, ModuleClassFinder.instance.mainActivityClass).apply {
                action = "ACTION_SHOW_ONE_ON_ONE"
                this.putExtra("SHOW_ONE_ON_ONE_EXTRA_ID", conversationId.id)
            }
        }
        is ConversationId.ChatRoomId -> {
            Intent(context, ModuleClassFinder.instance.mainActivityClass).apply {
                action = "ACTION_SHOW_CHAT_ROOM"
                this.putExtra("SHOW_CHAT_ROOM_EXTRA_ID", conversationId.id)
            }
        }
    }
    // The per-upload request code keeps each upload's tap intent distinct; FLAG_CANCEL_CURRENT
    // drops the previous PendingIntent with that code so the new extras take effect.
    val pendingIntent = PendingIntent.getActivity(
        context, notificationId,
        tapIntent,
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    builder.setContentIntent(pendingIntent)

    when (val stage = notificationData.stage) {
        // Queued uploads cannot be swiped away and offer a cancel action.
        FileUpload.Upload.Stage.WaitingInQueue -> {
            builder.setOngoing(true)
            val text = String.format(
                getString(R.string.tWaitingInQueueToSend),
                notificationData.file
            )
            builder.setContentText(text)
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(text)
            )

            // Shares the request code with the tap intent without clashing, because broadcast and
            // activity PendingIntents are kept apart by type.
            val declineBroadcastPendingIntent = PendingIntent.getBroadcast(
                context, notificationId,
                useCaseFileUploadCanceledIntentCreator.createBroadcastIntent(notificationData.fileTransferHandle),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.addAction(
                R.drawable.ic_notif_transfer_declined, getString(R.string.tCancel),
                declineBroadcastPendingIntent
            )
        }

        is FileUpload.Upload.Stage.InProgress -> {
            // Determinate bar with max 100, so percent 42 fills 42 percent.
            builder.setProgress(100, stage.percent, false)
            builder.setCategory(Notification.CATEGORY_PROGRESS)
            builder.setOngoing(true)
            val text = String.format(
                getString(R.string.tSendingPercentComplete),
                notificationData.file,
                stage.percent
            )
            builder.setContentText(text)
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(text)
            )
            val declineBroadcastPendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context, notificationId,
                useCaseFileUploadCanceledIntentCreator.createBroadcastIntent(notificationData.fileTransferHandle),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            builder.addAction(
                R.drawable.ic_notif_transfer_declined, getString(R.string.tCancel),
                declineBroadcastPendingIntent
            )
        }

        // Finished uploads become dismissable and vanish on tap; the entry stays in
        // shownNotifications until the upload leaves the collection, and is cancelled then.
        FileUpload.Upload.Stage.Uploaded -> {
            builder.setOngoing(false)
            builder.setAutoCancel(true)
            val text = String.format(
                getString(R.string.tFileSent),
                notificationData.file
            )
            builder.setContentText(text)
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(text)
            )
        }

        is FileUpload.Upload.Stage.FailedToUpload -> {
            builder.setOngoing(false)
            builder.setAutoCancel(true)
            // The failure reason fills the second placeholder of the format string, after the file
            // name.
            val text = String.format(
                getString(R.string.tFailedToSend1Reason2),
                notificationData.file,
                stage.reason
            )
            builder.setContentText(text)
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(text)
            )
        }
    }.ensure

    val notification: Notification = builder.build()
    Log.d(TAG, "Posting notification notificationId: $notificationId")

    notificationManager.notify(getNotificationTag(), notificationId, notification)
}

/**
 * Chooses the large icon and title from the conversation type: collabs get no avatar and a fixed
 * title, and chat rooms get no avatar and their name. Group chats get the group avatar and a short
 * member list after removeSelf. One-on-one XMPP chats use the buddy's data.
 */
private fun getAvatarAndDisplayName(
    context: Context,
    getString: (Int) -> String,
    upload: FileUpload.Upload,
    xmppBuddies: XmppBuddies
): Pair<Bitmap?, String> =
    when (val conversation = upload.conversation) {
        is Conversation.ChatRoom -> {
            when (conversation.entity.kind) {
                ChatRoom.Kind.Collab -> {
                    null to getString(R.string.tCollab_AnotherConferenceTitle)
                }
                ChatRoom.Kind.ChatRoom -> {
                    null to conversation.entity.name
                }
                ChatRoom.Kind.GroupChat -> {
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.groupchat_avatar
                    ) to conversation.entity.members.removeSelf().getShortParticipantList(context)
                }
            }
        }
        is Conversation.OneOnOne -> {
            when (conversation.entity.kind) {
                ImConversationData.Kind.Xmpp -> {
                    val key: XmppChatParticipantKey? =
                        BuddyKeyUtils.getXmppChatParticipantKeyFromBuddyKey(conversation.entity.participants)
                    // A participant string that yields no XMPP key is reported through
                    // CrashInDebug and falls back to no avatar and an empty title.
                    if (key == null) {
                        CrashInDebug.with(
                            TAG,
                            "No key for ${conversation.entity.participants}"
                        )
                        null to ""
                    } else {
                        val xmppBuddy = xmppBuddies.getBuddy(key)
                        // A known buddy gives its avatar, or the default one, and its display
                        // name; an unknown buddy gets the default avatar and the raw JID as title.
                        if (xmppBuddy != null) {
                            val avatar = xmppBuddy.avatarIcon
                                ?: BitmapFactory.decodeResource(
                                    context.resources,
                                    R.drawable.default_avatar
                                )
                            avatar to xmppBuddy.formattedNames.nameForDisplay
                        } else {
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.default_avatar
                            ) to key.jid.rawValue
                        }

                    }
                }
                // SMS, SIP and SmsApi conversations are not expected to upload files; each is
                // reported and gets no avatar and an empty title.
                ImConversationData.Kind.Sms -> {
                    CrashInDebug.with(
                        TAG,
                        "No file upload for ${conversation.entity.kind}"
                    )
                    null to ""
                }
                ImConversationData.Kind.Sip -> {
                    CrashInDebug.with(
                        TAG,
                        "No file upload for ${conversation.entity.kind}"
                    )
                    null to ""
                }
                ImConversationData.Kind.SmsApi -> {
                    CrashInDebug.with(
                        TAG,
                        "No file upload for ${conversation.entity.kind}"
                    )
                    null to ""
                }
            }
        }
    }

/**
 * One fixed tag shared by notify and cancel, so tag and id together identify an upload's
 * notification.
 */
private fun getNotificationTag(): String {
    return "FileUpload"
}
