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
	private var shownNotifications = listOf<NotificationData>()

	/**
	 * Starts with an empty list so combineLatest can emit as soon as a string source arrives.
	 */
	private val processor = BehaviorProcessor.createDefault<Collection<Upload>>(listOf())

	private var disposables = CompositeDisposable()

	init {
		// Channels exist only from Android O; minimum importance keeps upload progress silent.
		if (SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
				NotificationChannel(
					"file_upload",
					getString(R.string.tNotificationChannelFileUploads),
					NotificationManager.IMPORTANCE_MIN
				).also { it.group = notificationChannelGroups.messaging.groupId }
			)
		}

		// Also re-renders when the string source emits, so shown text follows a new language
		// without a new upload list.
		Flowables
			.combineLatest(processor, flowableGetString)
			.throttleLatest(500, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
			.observeOn(Schedulers.computation())
			.subscribe({ updateNotifications(it.first, it.second) }, { CrashInDebug.with("NotificationFileUpload", it) })
			.addTo(disposables)

		Log.d("NotificationFileUpload", "Created.")
	}

	/**
	 * Stops updates; notifications already shown are not cancelled here.
	 */
	fun destroy() {
		disposables.dispose()
	}

	fun updateNotifications(uploads: Collection<Upload>) {
		processor.onNext(uploads)
	}

	private fun updateNotifications(uploads: Collection<Upload>, getString: (Int) -> String) {
		val newNotifications = uploads.map { createNotificationData(it) }

		// Notifications are matched by their id
		val diff = shownNotifications.diff(newNotifications) { it.notificationId }

		// Uploads missing from the new list lose their notification.
		diff.removedItems.forEach {
			notificationManager.cancel(notificationTag, it.notificationId)
		}

		// Only updated and added entries are re-posted; unchanged ones stay in the shown list but
		// are not notified again.
		val shownNotifications = diff.updatedItems + diff.addedItems
		this.shownNotifications = diff.unchangedItems + shownNotifications

		shownNotifications.forEach { notificationData ->
			notify(application, notificationManager, getString, branding, useCaseFileUploadCanceledIntentCreator, notificationData)
		}
	}

	private fun createNotificationData(upload: Upload): NotificationData {
		// Reuses the avatar and name already resolved for this transfer, so repeated progress
		// updates skip the buddy lookup.
		val shownNotificationData = shownNotifications.firstOrNull { it.fileTransferHandle == upload.fileTransfer.handle() }
		val avatarAndDisplayName = if (null != shownNotificationData) {
			shownNotificationData.receiverAvatar to shownNotificationData.receiverName
		} else {
			getAvatarAndDisplayName(application, getString, upload, xmppBuddies)
		}
		val (receiverAvatar, receiverName) = avatarAndDisplayName

		return NotificationData(
			notificationId = upload.fileTransfer.handle(),
			fileTransferHandle = upload.fileTransfer.handle(),
			file = upload.fileInfo.name,
			conversationId = upload.conversation.id,
			receiverName = receiverName,
			stage = upload.stage
		).also {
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
		 * Kept out of the constructor so equals and diff compare only the text fields; a changed
		 * avatar alone never counts as an update.
		 */
		var receiverAvatar: Bitmap? = null
	}
}
