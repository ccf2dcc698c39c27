/*
 * Wraps a file reference given either as a filesystem path or as a content URI, and reads its
 * display name and byte size once, when the object is built. The factory strips the file scheme
 * and picks the subtype by whether the rest starts with the content scheme. Each subtype fills the
 * shared name and size in its init block. Glide loading and toString both dispatch on the subtype.
 */
package com.lanvino.common.controller.im.filetransfer

import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.OpenableColumns
import com.lanvino.common.mdm.Factories
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.glide.GlideRequest
import com.lanvino.common.modules.glide.GlideRequests
import java.io.File

private const val TAG = "FileInfo"

sealed class FileInfo {
    companion object {
        fun from(path: String): FileInfo {
            val asFilePath = path.replace("${ContentResolver.SCHEME_FILE}://", "")

            return if (asFilePath.startsWith(ContentResolver.SCHEME_CONTENT, ignoreCase = true)) {
                ContentUri.from(asFilePath)
            } else {
                FilePath(asFilePath)
            }
        }

        fun getFileProviderAuthority(context: Context): String {
            return context.packageName
        }
    }

    var name: String = ""
        protected set
    var size: Long = 0
        protected set

    abstract val asString: String
    /**
     * A zero-byte or unresolved file reports false, since name and size keep their empty and zero
     * defaults.
     */
    val exists: Boolean
        get() = name.isNotEmpty() && size > 0

    class ContentUri(val uri: Uri) : FileInfo() {
        companion object {
            fun from(uriPath: String): ContentUri {
                val uri = Uri.parse(uriPath)
                return ContentUri(uri)
            }
        }

        init {
            BriaGraph.contentResolver.query(
                    uri,
                    arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                    null,
                    null,
                    null
            )?.use {
                // When the query returns null or no rows, name stays empty and size stays zero.
                if (it.moveToFirst()) {
                    name = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)) ?: ""
                    size = it.getLong(it.getColumnIndex(OpenableColumns.SIZE))
                }
            }
        }

        override val asString: String
            get() = uri.toString()
    }

    class FilePath(val filePath: String) : FileInfo() {
        val file: File = Factories.getIOFactory().newFile(this.filePath)

        init {
            name = file.name
            // File.length returns 0 for a missing file, which makes exists false.
            size = file.length()
        }

        val extension: String
            get() {
                // Takes the text after the last dot, lowercased, so "photo.JPG" gives "jpg".
                val pathParts = name.split(".")
                return pathParts.lastOrNull()?.lowercase() ?: ""
            }

        override val asString: String
            get() = file.path
    }

    override fun toString(): String {
        return when (this) {
            is FilePath -> "FilePath: [$name] ($size bytes) '$filePath'"
            is ContentUri -> "ContentUri: [$name] ($size bytes) '$uri'"
        }
    }
}

fun GlideRequests.loadFileInfo(fileInfo: FileInfo?): GlideRequest<Drawable> =
        when (fileInfo) {
            // A null FileInfo is passed to Glide as a null string model.
            null -> load(null as String?)
            is FileInfo.ContentUri -> load(fileInfo.uri)
            is FileInfo.FilePath -> load(fileInfo.file)
        }
