/*
 * Both functions read FeatureMediaStoreApi on every call, so a change of the setting takes effect
 * at the next call. shareFile asks the media scanner to index one path. deleteFile removes the
 * file from disk and then, when the feature is on, deletes the media store row whose path matches.
 */
package com.lanvino.common.storage

import android.content.Context
import android.media.MediaScannerConnection
import android.provider.MediaStore
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.Log
import java.io.File

/**
 * Makes the app's files (recordings, received files) visible to other apps through the media
 * store, when the branding enables it (FeatureMediaStoreApi), and takes them out again on delete.
 */
object MediaStoreStorage {
    private const val TAG = "MediaStoreStorage"

    /** Adds the file to the media store, so galleries and players list it. */
    @JvmStatic
    fun shareFile(context: Context, file: File, settings: ISettingsReader<ESetting>) {
        if (!settings.getBool(ESetting.FeatureMediaStoreApi)) return
        Log.d(TAG, "Sharing ${file.name} with the media store")
        // With no MIME types and no completion callback, the call returns without waiting for the
        // scan. The application context keeps the scan from holding on to an activity.
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(file.absolutePath), null, null)
    }

    /** Deletes the file and, when it was shared, its media store entry. */
    @JvmStatic
    fun deleteFile(context: Context, file: File?, settings: ISettingsReader<ESetting>) {
        // A null file does nothing, not even the media store step.
        if (file == null) return
        // A false from delete is logged only when the file still exists, so a file that was
        // already gone counts as deleted.
        if (!file.delete() && file.exists()) {
            Log.w(TAG, "Could not delete ${file.name}")
        }
        // Reached whether or not the disk delete succeeded.
        if (!settings.getBool(ESetting.FeatureMediaStoreApi)) return
        try {
            // The row is matched on the DATA column holding the absolute path, with the path
            // passed as a selection argument rather than written into the SQL.
            @Suppress("DEPRECATION")
            context.contentResolver.delete(
                MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + " = ?",
                arrayOf(file.absolutePath)
            )
        } catch (e: RuntimeException) {
            // Resolver errors are logged and swallowed, so a media store failure does not escape
            // deleteFile.
            Log.w(TAG, "Could not remove ${file.name} from the media store", e)
        }
    }
}
