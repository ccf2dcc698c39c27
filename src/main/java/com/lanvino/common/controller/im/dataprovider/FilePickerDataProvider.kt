/*
 * Lists the entries of one folder, starting at the external storage root, and publishes them
 * through the base class's remotlyChanged stream. Each navigation method first clears the
 * selection, then sets activeFolder, then calls reload, which scans on ThreadExecutors.
 */
package com.lanvino.common.controller.im.dataprovider

import android.content.Context
import com.lanvino.common.storage.ExternalStorage
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import java.io.File

class FilePickerDataProvider(
    val context: Context
) : AbstractFilePickerProvider<FilePickerData>() {

    private val TAG = "FilePickerDataProvider"
    override fun reload() = loadAllFiles()
    var activeFolder: File? = ExternalStorage.getRootStoragePath(context)

    private fun loadAllFiles() {
        Log.d(TAG, "loadAllFiles")
        ThreadExecutors.scheduleLightWork {
            val loadedData = arrayListOf<FilePickerData>()
            // A null activeFolder, such as the parent of the filesystem root, or an unlistable
            // folder yields an empty list, and that empty list is still emitted.
            val files = activeFolder?.listFiles()
                ?.filterNotNull()
                ?: emptyList()
            for (file in files) {
                val path = file.absolutePath
                val name = file.name
                if (name.startsWith(".")) {
                    continue
                }
                // listFiles returns null for plain files, so files get a count of 0 and
                // directories get their number of children.
                val count = file.listFiles()?.filterNotNull()?.size ?: 0
                val size = if (file.isDirectory) 0L else file.length()
                loadedData.add(
                    FilePickerData(
                        if (file.isDirectory) FilePickerData.DIRECTORY else FilePickerData.FILE,
                        name,
                        path,
                        size,
                        count
                    )
                )
            }
            remotlyChanged.onNext(loadedData)
        }
    }

    fun isInRootState(): Boolean {
        // A null activeFolder counts as not being at the root.
        return activeFolder?.equals(ExternalStorage.getRootStoragePath(context)) ?: false
    }

    fun moveToRootState() {
        clearSelection()
        activeFolder = ExternalStorage.getRootStoragePath(context)
        reload()
    }

    fun moveToFolder(folder: File?) {
        clearSelection()
        activeFolder = folder
        reload()
    }

    fun moveUp() {
        Log.d(TAG, "moveUp old state: $activeFolder")
        moveToFolder(activeFolder?.parentFile)
        Log.d(TAG, "moveUp new state: $activeFolder")
    }

    /**
     * The root's path length is cut off the front of the active path, e.g. root
     * "/storage/emulated/0" (19 chars) and active "/storage/emulated/0/Download" give "/Download".
     * The result is "" when the root or activeFolder is null.
     */
    fun getRelativeFolderPath(context: Context): String {
        return ExternalStorage.getRootStoragePath(context)
            ?.path
            ?.length
            ?.let { activeFolder?.absolutePath?.substring(it) } ?: ""
    }
}
