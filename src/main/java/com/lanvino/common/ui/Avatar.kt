/*
 * Models a contact picture as one of three cases (none, a content URI string or an in-memory
 * bitmap) and turns it into an IconCompat. The companion's of functions pick the case from a buddy
 * or a raw value, and give None whenever nothing is present.
 */
package com.lanvino.common.ui

import android.content.Context
import androidx.core.graphics.drawable.IconCompat
import com.lanvino.common.R
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy

sealed class Avatar {

    object None : Avatar()

    data class Uri(val uri: String) : Avatar()

    data class Bitmap(val bitmap: android.graphics.Bitmap) : Avatar()

    fun toIconCompat(context: Context): IconCompat {
        return when (this) {
            is Uri -> IconCompat.createWithContentUri(uri)
            is Bitmap -> IconCompat.createWithBitmap(bitmap)
            None -> IconCompat.createWithResource(context, R.drawable.default_avatar)
        }
    }

    companion object {
        fun of(buddy: Buddy): Avatar {
            // Buddy types other than XmppBuddy and SipBuddy always yield None.
            return when (buddy) {
                is XmppBuddy -> of(buddy.avatarIcon)
                is SipBuddy -> of(buddy.contact.photoUri)
                else -> None
            }
        }
        fun of(bitmap: android.graphics.Bitmap?): Avatar {
            return if (bitmap == null) None else Bitmap(bitmap)
        }
        fun of(uri: String?): Avatar {
            // Both null and empty strings map to None, so a Uri case never holds an empty string.
            return if (uri.isNullOrEmpty()) None else Uri(uri)
        }
    }
}
