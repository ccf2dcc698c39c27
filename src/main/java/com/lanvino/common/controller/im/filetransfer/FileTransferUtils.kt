/*
 * Formats byte counts for display and tests file extensions against a fixed image list.
 */
package com.lanvino.common.controller.im.filetransfer

import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

class FileTransferUtils {
    companion object {
        fun readableFileSize(size: Long): String {
            // Non-positive sizes return "0" with no unit, which also keeps log10 away from zero.
            if (size <= 0) return "0"
            val units = arrayOf("B", "kB", "MB", "GB", "TB")
            // The 1024-based exponent picks the unit: 1536 gives 1.058, truncated to 1, so the
            // result is "1.5 kB".
            val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
            return DecimalFormat("#,##0.#").format(
                    size / 1024.0.pow(digitGroups.toDouble())
            ) + " " + units[digitGroups]
        }

        fun isImageByExtension(extension: String): Boolean {
            val supportedImageTypes = listOf("png", "jpg", "jpeg", "gif")
            return supportedImageTypes.contains(extension.lowercase())
        }
    }
}
