/*
 * Queries MediaStore for external images and emits gallery rows through remotlyChanged. reload
 * checks read-storage permission and then, on a background task, either groups all images into
 * folder previews when activeFolder is empty or lists the images of activeFolder. moveToFolder and
 * moveToRootState clear the selection, set activeFolder and reload. Both queries sort by newest
 * modification first, and this order decides which image previews each folder.
 */
package com.lanvino.common.controller.im.dataprovider

import android.Manifest
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils

import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors

class GalleryListDataProvider(val context: Context) : AbstractFilePickerProvider<GalleryListData>() {

    private val TAG = GalleryListDataProvider::class.java.simpleName
    /**
     * An empty string means root state; otherwise it holds the bucket or parent-folder name whose
     * images are listed.
     */
    var activeFolder: String = ""

    override fun reload() {
        Log.d(TAG, "Load files in $activeFolder")
        // Without the permission nothing is queried and no list is emitted.
        if (PermissionHandler.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // activeFolder is read inside the task when it runs, not at the moment reload is
            // called.
            ThreadExecutors.scheduleLightWork {
                if (isInRootState()) {
                    getPreviewImagesForAllFolders()
                } else {
                    getAllImagesForSpecificFolder(activeFolder)
                }
            }
        }
    }

    /**
     * Emits every image of one folder as IMAGE rows, which keep the default empty name and a count
     * of 1.
     */
    private fun getAllImagesForSpecificFolder(folderName: String) {
        val projection = arrayOf(
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )

        val images = mutableListOf<GalleryListData>()

        // The bucket name must match exactly; rows without a bucket name fall back to their parent
        // folder in the path, as when grouping previews.
        val selection = "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = ? OR ((${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} IS NULL OR ${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = '') AND ${MediaStore.Images.Media.DATA} like ?)"
        // Reload only takes this branch when activeFolder is non-empty.
        val selectionArgs = arrayOf(folderName, "%/$folderName/%")
        val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC "

        context.contentResolver.query(
            /* uri = */ MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            /* projection = */ projection,
            /* selection = */ selection,
            /* selectionArgs = */ selectionArgs,
            /* sortOrder = */ sortOrder
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val imageUri = cursor.getImageUri()
                images.add(GalleryListData(GalleryListData.IMAGE, imageUri))
            }
        }

        // The list is emitted even when the query returns null or no rows, so listeners then
        // receive an empty list.
        remotlyChanged.onNext(images)
    }

    /**
     * Reads every external image once and folds the rows into one FOLDER entry per bucket name.
     */
    private fun getPreviewImagesForAllFolders() {
        val previews = mutableListOf<GalleryListData>()

        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC"

        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            sortOrder
        )?.use { cursor ->

            val dataColumnId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val bucketDisplayNameId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)

            while (cursor.moveToNext()) {
                // A failure on one row is logged and skipped, so the remaining rows are still
                // grouped.
                try {
                    val path = cursor.getString(dataColumnId)
                    val bucketDisplayNameValue = cursor.getString(bucketDisplayNameId)

                    var bucketName = bucketDisplayNameValue
                    if (bucketName.isNullOrEmpty()) {
                        // For example, the path /storage/emulated/0/DCIM/Camera/a.jpg becomes
                        // /storage/emulated/0/DCIM/Camera after the last slash is cut, and then
                        // Camera.
                        bucketName = if (path.isNullOrEmpty()) {
                            null
                        } else {
                            // Fall back to the name of the image's parent folder.
                            path.substringBeforeLast('/').substringAfterLast('/')
                        }
                    }
                    if (bucketName == null) {
                        Log.w(TAG, "Both DATA and BUCKET_DISPLAY_NAME are empty")
                        continue
                    }

                    // This is a linear search over the folders found so far, and names are
                    // compared exactly, including case.
                    val galleryListData = previews.firstOrNull { data: GalleryListData ->
                        data.name == bucketName
                    }
                    // Rows arrive newest first, so the first row for a bucket supplies its preview
                    // URI. Later rows only raise count, which starts at 1.
                    if (galleryListData == null) {
                        val imageUri = cursor.getImageUri()
                        previews.add(GalleryListData(GalleryListData.FOLDER, imageUri, bucketName))
                    } else {
                        galleryListData.count++
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error occurred", e)
                }
            }
        }
        remotlyChanged.onNext(previews)
    }

    /**
     * Appends the row's _ID to the images collection URI. On API 30 and later this is the primary
     * external volume's URI; earlier versions use EXTERNAL_CONTENT_URI. Both projections include
     * _ID.
     */
    private fun Cursor.getImageUri() = Uri.withAppendedPath(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        else
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getInt(getColumnIndex(MediaStore.Images.Media._ID)).toString())

    /**
     * The root state is the empty activeFolder; any non-empty name selects folder mode in reload.
     */
    fun isInRootState() = TextUtils.isEmpty(activeFolder)

    fun moveToRootState() {
        // The selection is cleared before activeFolder changes and the reload is scheduled.
        clearSelection()
        activeFolder = ""
        reload()
    }

    fun moveToFolder(folder: String) {
        clearSelection()
        activeFolder = folder
        reload()
    }
}
