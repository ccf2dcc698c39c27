/*
 * Describes one gallery row: a named folder preview with an image count, or a single image, told
 * apart by type.
 */
package com.lanvino.common.controller.im.dataprovider

import android.net.Uri

data class GalleryListData(
    val type: Int,
    val uri: Uri,
    val name: String = "",
    var count: Int = 1
) {

    companion object {
        @Retention(AnnotationRetention.SOURCE)
        annotation class Type

        const val FOLDER = 0
        const val IMAGE = 1
    }
}
