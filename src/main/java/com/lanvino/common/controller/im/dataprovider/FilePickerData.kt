/*
 * Describes one picker entry: its DIRECTORY or FILE type, name, path, size and child count.
 */
package com.lanvino.common.controller.im.dataprovider

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class FilePickerData(
    @Type val type: Int,
    val name: String,
    val path: String,
    val size: Long = 0,
    val childrenCount: Int = 0
) {

    companion object {
        const val DIRECTORY = 2
        const val FILE = 3

        /**
         * Source-retained IntDef lets lint flag any type value other than FILE or DIRECTORY.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(FILE, DIRECTORY)
        annotation class Type
    }
}
