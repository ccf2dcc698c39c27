package com.lanvino.common.uireusable.datatypes

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

private const val TAG = "MessageListItemData"

/**
 * Opens a file in an external viewer; every failure is reported through CrashInDebug and the call
 * returns quietly.
 */
internal fun open(
    activityContext: Context,
    info: FileInfo?
) {
    if (info == null) {
        CrashInDebug.with(TAG, "File info is null!")
        return
    }

    // Content URIs carry no known extension, so they get the wildcard type; file paths take the
    // type from the extension.
    val (uri, mimeType) = try {
        when (info) {
            is FileInfo.ContentUri -> Pair(
                info.uri,
                "*/*"
            )
            is FileInfo.FilePath -> Pair(
                when {
                    Build.VERSION.SDK_INT >= 24 -> {
                        val authority = FileInfo.getFileProviderAuthority(activityContext)

                        FileProvider.getUriForFile(
                            activityContext,
                            authority,
                            info.file
                        )
                    }
                    else -> Uri.fromFile(info.file)
                },
                MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(info.file.extension) ?: "*/*"
            )
        }
    } catch (e: Exception) {
        // Covers a file outside the provider's configured paths, which makes getUriForFile throw.
        CrashInDebug.with(TAG, e)
        return
    }

    if (uri == null) {
        CrashInDebug.with(TAG, "Uri is null!")
        return
    }

    Log.i(TAG, "Opening $uri")

    try {
        // The read grant lets the viewer open the content URI; startActivity throws when no app
        // handles the type.
        activityContext.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    } catch (e: Exception) {
        CrashInDebug.with(TAG, e)
    }
}
