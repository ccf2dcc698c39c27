/*
 * Works out where the app keeps files on external storage and carries out file operations there.
 * From API 30 everything lives under the app-specific directory from getExternalFilesDir. Below
 * that, files go in a folder named after the application under the shared storage root, which is
 * created on demand together with a .nomedia file. A file name's extension picks a Dir category
 * through MimeTypeMap, and getDir turns that category into a directory. Lookup, deletion, unique
 * naming, URI sharing and copying from a content Uri all go through that step. The companion holds
 * no mutable state; only the SDK check is fixed when the class loads.
 */
package com.lanvino.common.storage

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.mdm.Factories
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import java.io.File
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class ExternalStorage {

    /**
     * dirName is the subfolder passed to getExternalFilesDir or appended to the legacy app folder.
     * A null dirName, as for Audio and Video, puts those files straight into the root:
     * getExternalFilesDir(null) on sandbox, the app folder on legacy.
     */
    enum class Dir(val dirName: String?) {
        Pictures("Images"),
        Documents("Files"),
        Audio(null),
        Video(null)
    }

    companion object {
        private const val TAG = "ExternalStorage"
        /**
         * Read once when the class loads and used by every path decision below; API 30 and above
         * takes the sandbox branch.
         */
        private val isSandboxStorageUsed = Build.VERSION.SDK_INT >= 30

        /**
         * Check if the external storage is available.
         */
        @JvmStatic
        fun isStorageAvailable(context: Context) = getAppExtStorageRoot(context)?.canWrite() ?: false

        /**
         * On legacy this returns the shared storage root itself, not the app-named folder, and
         * creates nothing; getFile uses it when no Dir is given.
         */
        fun getRootStoragePath(context: Context): File? {
            return if (isSandboxStorageUsed) {
                context.getExternalFilesDir(null)
            } else {
                @Suppress("DEPRECATION")
                Environment.getExternalStorageDirectory()
            }
        }

        /**
         * Returns root application's external storage directory.
         */
        @JvmStatic
        fun getAppExtStorageRoot(context: Context): File? {
            // On legacy the call may create the app folder and its .nomedia file as a side effect,
            // and it yields null if either step fails.
            if (isSandboxStorageUsed) {
                return context.getExternalFilesDir(null)
            }
            return getLegacyAppStorageRoot(context)
        }

        @JvmStatic
        fun getAppExtStorageRootPath(context: Context): String? {
            return getAppExtStorageRoot(context)?.absolutePath
        }

        /**
         * Returns appropriate Dir regarding to extension of file.
         */
        @JvmStatic
        fun getDirFromFileExt(fileName: String): Dir {
            // Takes the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot
            // yields the whole name, which is rarely a known extension and so falls to Documents.
            val fileExtension = fileName.split(".").last()
            val fileMimeType = if (!MimeTypeMap.getSingleton().hasExtension(fileExtension)) "*/*"
            else MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension) ?: "*/*"
            return when (fileMimeType.substringBefore("/")) {
                "*/*" -> Dir.Documents
                "audio" -> Dir.Audio
                "image" -> Dir.Pictures
                "video" -> Dir.Video
                else -> Dir.Documents
            }
        }

        /**
         * The corresponding directory is evaluated from the file name's extension.
         */
        @JvmStatic
        fun getFile(context: Context, fileName: String): File? {
            // Only the segment after the last '/' is kept, so "a/b/photo.jpg" resolves to
            // photo.jpg inside the Pictures directory.
            val name = fileName.substringAfterLast('/')
            val dir = getDirFromFileExt(name)
            val dirFile = getDir(context, dir)
            if (dirFile == null) {
                Log.d(TAG, "Unable to get dir $dir for $fileName")
                return null
            }
            return Factories.getIOFactory().newFile(dirFile, name)
        }

        /**
         * If specified dir is null then the root storage path is used.
         */
        @JvmStatic
        fun getFile(context: Context, parent: Dir?, fileName: String): File? {
            // This overload cuts the name at File.separatorChar. With a null parent on legacy, the
            // file lands directly in the shared storage root rather than the app folder.
            val name = fileName.substringAfterLast(File.separatorChar)
            val dir = if (parent == null) getRootStoragePath(context)
            else getDir(context, parent)
            if (dir == null) {
                Log.d(TAG, "Unable to retrieve dir: $dir")
                return null
            }
            return Factories.getIOFactory().newFile(dir, name)
        }

        @JvmStatic
        fun getFiles(context: Context, dir: Dir, filter: FilenameFilter? = null): Array<File> {
            val dirFile = getDir(context, dir) ?: return emptyArray()
            return try {
                // listFiles gives null when the path is not a readable directory. That case and
                // any thrown exception both become an empty array, so callers cannot tell an empty
                // folder from a failure.
                dirFile.listFiles(filter) ?: emptyArray()
            } catch (e: Exception) {
                emptyArray<File>()
            }
        }

        @JvmStatic
        fun getFileUri(context: Context, fileName: String): Uri? {
            val file = getFile(context, fileName) ?: return null
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, FileInfo.getFileProviderAuthority(context), file)
            } else Uri.fromFile(file)
        }

        @JvmStatic
        fun deleteFile(context: Context, fileName: String): Boolean {
            // The directory is derived from the extension exactly as in getFile and
            // getUniqueFileName, so a name saved through those is found again here.
            val name = fileName.substringAfterLast('/')
            val dir = getDirFromFileExt(name)
            val dirFile = getDir(context, dir)
            if (dirFile == null) {
                CrashInDebug.with(TAG, "Unable to get dir $dir for $fileName")
                return false
            }
            val file = Factories.getIOFactory().newFile(dirFile, name)
            return deleteFile(file)
        }

        @JvmStatic
        fun deleteFile(file: File): Boolean {
            return try {
                when {
                    // Only regular files are deleted. Directories and missing paths return false
                    // without touching the filesystem.
                    file.isFile -> file.delete()
                    else -> false
                }
            } catch (e: Exception) {
                false
            }
        }

        @JvmStatic
        fun deleteFiles(files: Array<File>): Int {
            var count = 0
            for (file in files) {
                try {
                    Log.d(TAG, "Deleting file: ${file.path}")
                    file.delete()
                    // The count goes up whenever delete() returns without throwing, whatever its
                    // Boolean result.
                    count++
                } catch (e: Exception) {
                    Log.e(TAG, "Unable to delete file: ${file.name}", e)
                }
            }
            return count
        }

        /**
         * Generates unique name for specified name.
         * General rule is generated name = name before last dot + "(" + suffix + ")." + extension.
         * E.g.: name = "file_name.tar.gz", generated name = "file_name.tar(1).gz"
         */
        @JvmStatic
        fun getUniqueFileName(context: Context, fileName: String): String? {
            val name = fileName.substringAfterLast('/')
            val dir = getDirFromFileExt(name)
            val dirFile = getDir(context, dir)
            if (dirFile == null) {
                CrashInDebug.with(TAG, "Unable to get dir $dir for $fileName")
                return null
            }

            // A name without a dot keeps the whole name as its base and has an empty extension.
            val fileNameWithoutExt = name.substringBeforeLast('.')
            var file = Factories.getIOFactory().newFile(dirFile, name)
            var serialNumber = 1
            // Example: with report.pdf and report(1).pdf already present, the loop tries
            // report(1).pdf and then report(2).pdf, which is returned. The base name stays fixed,
            // so suffixes never pile up.
            while (file.exists()) {
                file = Factories.getIOFactory().newFile(file.parent, "$fileNameWithoutExt($serialNumber).${file.extension}")
                serialNumber++
            }
            // Only the name is returned and nothing is created on disk. Because the extension is
            // unchanged, passing it to getFile resolves to the same directory.
            return file.name
        }

        /**
         * Copies file from Uri folder to application's external storage directory.
         * @return File object of copied file or null if the source couldn't be resolved or opened.
         */
        @JvmStatic
        fun copyFileFromUriToAppStorage(uri: Uri, resolver: ContentResolver, activity: Activity): File? {
            // Without a MIME type the method stops before querying anything. The type is later
            // used as the filter for virtual documents.
            val mimeType = resolver.getType(uri) ?: return null
            val returnCursor = resolver.query(uri, null, null, null, null) ?: return null
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            returnCursor.moveToFirst()
            // Only DISPLAY_NAME from the first row is read, and the cursor is closed before any
            // copying starts.
            val fileName = returnCursor.getString(nameIndex)
            returnCursor.close()
            // The destination directory follows the display name's extension, not the MIME type
            // reported by the resolver.
            val copiedFile = getFile(activity, fileName) ?: return null
            // An existing file with the same name is returned as it is, without comparing contents
            // with the source.
            if (copiedFile.exists()) {
                Log.d(TAG, "File $fileName already exists")
                return copiedFile
            }
            var inputStream: InputStream? = null
            // Opening the output stream creates or truncates the destination before the source is
            // opened. That is why both the null-stream path and the catch delete the file.
            val outputStream: OutputStream = FileOutputStream(copiedFile)
            try {
                inputStream = if (isVirtualFile(uri, activity)) getInputStreamForVirtualFile(uri, mimeType, activity)
                else resolver.openInputStream(uri)
                inputStream?.let {
                    val buffer = ByteArray(1024)
                    var len = it.read(buffer)
                    // read returns -1 at end of stream, so the loop ends there and copies the data
                    // in chunks of up to 1024 bytes.
                    while (len > 0) {
                        outputStream.write(buffer, 0, len)
                        len = it.read(buffer)
                    }
                    // Returning from inside try still runs finally, which closes the input and
                    // flushes and closes the output.
                    return copiedFile
                } ?: run {
                    copiedFile.delete()
                    return null
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while copying files.", e)
                // On a copy error the partly written file is removed and null is returned.
                copiedFile.delete()
                return null
            } finally {
                inputStream?.close()
                outputStream.flush()
                outputStream.close()
            }
        }

        /**
         * Virtual documents have no direct byte stream. They must be opened through a typed asset
         * file descriptor in a type the provider can convert to.
         */
        private fun isVirtualFile(uri: Uri, activity: Activity): Boolean {
            if (!DocumentsContract.isDocumentUri(activity, uri)) return false
            val cursor = activity.contentResolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_FLAGS),
                    null, null, null)
            if (cursor == null) {
                Log.d(TAG, "Cursor is null!")
                return false
            }
            // An empty cursor counts as flags 0, so the document is treated as an ordinary file.
            val flags = if (cursor.moveToFirst()) cursor.getInt(0) else 0
            cursor.close()
            return flags and DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT != 0
        }

        @Throws(IOException::class)
        private fun getInputStreamForVirtualFile(uri: Uri, mimeTypeFilter: String, activity: Activity): InputStream? {
            val resolver = activity.contentResolver
            // getStreamTypes lists the types matching the filter that the provider can stream, and
            // the first is used. A null or empty list gives null, which the caller handles by
            // deleting the destination and returning null.
            val openableMimeTypes = resolver.getStreamTypes(uri, mimeTypeFilter)
            return if (openableMimeTypes?.isNotEmpty() == true) {
                resolver.openTypedAssetFileDescriptor(uri, openableMimeTypes[0], null)?.createInputStream()
            } else null
        }

        @JvmStatic
        private fun getDir(context: Context, dir: Dir): File? {
            return if (isSandboxStorageUsed) {
                // getExternalFilesDir creates the subfolder when needed and returns null when
                // shared storage is unavailable.
                context.getExternalFilesDir(dir.dirName)
            } else {
                when {
                    // isStorageAvailable goes through getAppExtStorageRoot, so on legacy the app
                    // folder is created or checked here. getLegacyDir then resolves it a second
                    // time.
                    !isStorageAvailable(context) -> null
                    dir.dirName == null -> getAppExtStorageRoot(context)
                    else -> getLegacyDir(dir.dirName, context)
                }
            }
        }

        @JvmStatic
        private fun getLegacyAppStorageRoot(context: Context): File? {
            @Suppress("DEPRECATION")
            (Environment.getExternalStorageDirectory()?.let { externalStorage ->
                Factories.getIOFactory().newFile(externalStorage, Utils.Build.getApplicationName(context)).let { rootExternalDir ->
                    var createdOrExists = false
                    // An existing path is accepted as it is. Neither its directory status nor
                    // .nomedia is checked on this branch.
                    if (rootExternalDir.exists()) {
                        createdOrExists = true
                    } else {
                        try {
                            createdOrExists = rootExternalDir.isDirectory
                            if (!createdOrExists) {
                                Log.d(TAG, "Creating folder: ${rootExternalDir.path}")
                                // mkdir creates only this one level, so the storage root itself
                                // must already exist.
                                createdOrExists = (rootExternalDir.mkdir() && rootExternalDir.isDirectory)
                            }
                        } catch (e: Exception) {
                            CrashInDebug.with("RecordingUtils", e)
                        }
                        if (!createdOrExists) {
                            Log.e(TAG, "Unable to create or access folder: ${rootExternalDir.path}")
                        }
                        if (createdOrExists) {
                            // A .nomedia file tells media scanners to skip the folder. If creating
                            // it fails, this call returns null even though the folder now exists,
                            // and the next call finds the folder and returns it.
                            Factories.getIOFactory().newFile(rootExternalDir, ".nomedia").let { nomediaFile ->
                                createdOrExists = try {
                                    nomediaFile.isFile ||
                                            (!nomediaFile.isFile &&
                                                    nomediaFile.let {
                                                        Log.d(TAG, "Creating test file: ${it.path}")
                                                        it.createNewFile() && it.isFile
                                                    })
                                } catch (e: Exception) {
                                    CrashInDebug.with("RecordingUtils", e)
                                    false
                                }
                                if (!createdOrExists) {
                                    Log.e(TAG, "Unable to create or access file: ${nomediaFile.path}")
                                }
                            }
                        }
                    }
                    // Maps the final flag to the folder or to null, which callers such as getDir
                    // treat as storage being unavailable.
                    createdOrExists.let { if(createdOrExists) rootExternalDir else null }
                }
            })?.let { return it }
            return null
        }

        @JvmStatic
        private fun getLegacyDir(dirName: String, context: Context): File? {
            getLegacyAppStorageRoot(context)?.let { appRootDir ->
                Factories.getIOFactory().newFile(appRootDir, dirName).let { dir ->
                    if (dir.exists()) {
                        // An existing path is returned even if it is a regular file rather than a
                        // directory.
                        return dir
                    } else {
                        return try {
                            if (dir.isDirectory) {
                                null
                            } else {
                                Log.d(TAG, "Creating directory: ${dir.path}")
                                // mkdir creates a single level under the app folder, and a failed
                                // creation returns null.
                                if (dir.mkdir()) dir else null
                            }
                        } catch (e: Exception) {
                            CrashInDebug.with(TAG, "Unable to create folder: ${dir.path}")
                            null
                        }
                    }
                }
            }
            return null
        }

        /**
         * Removes the root external storage folder if it's legacy and not sandbox folder.
         *
         * @param context the Context.
         * @return true if the root is not a directory or it was removed, false otherwise.
         */
        @JvmStatic
        fun removeRootExtStorageFolder(context: Context): Boolean {
            // The sandbox directory is never removed here, so the call reports false.
            if (isSandboxStorageUsed) {
                return false
            }
            // On legacy, resolving the root may create the folder and its .nomedia file just
            // before the removal attempt. A null root returns false.
            return getAppExtStorageRoot(context)?.let { extStorage ->
                var success = false
                try {
                    if (extStorage.isDirectory) {
                        Log.d(TAG, "Removing folder: ${extStorage.path}")
                        // File.delete removes only an empty directory, so this fails while any
                        // files or subfolders other than .nomedia remain. .nomedia is removed only
                        // when nothing else is left, so remaining files stay hidden from scanners.
                        if (extStorage.list()?.all { it == ".nomedia" } == true) {
                            Factories.getIOFactory().newFile(extStorage, ".nomedia").delete()
                        }
                        success = extStorage.delete()
                    } else success = true
                } catch (e: Exception) {
                }
                // A swallowed exception leaves success false, so it is reported only through this
                // log line.
                if (!success) Log.e(TAG, "Unable to remove folder: ${extStorage.path}")
                return success
            } ?: false
        }
    }
}
