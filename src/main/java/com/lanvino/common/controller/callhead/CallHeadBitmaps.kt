/*
 * Turns a call head's Avatar into a Bitmap; the when has one branch per Avatar type and no else.
 */
package com.lanvino.common.controller.callhead

import android.content.Context
import android.graphics.Bitmap
import com.lanvino.common.modules.glide.GlideApp
import com.lanvino.common.ui.Avatar
import com.lanvino.common.util.Log

private const val TAG = "CallHeadBitmaps"

/**
 * The picture of a call head's contact, or null when there is none: the head then keeps its
 * default avatar. A Uri avatar is loaded with Glide, blocking the calling thread (call heads load
 * on the computation scheduler); a failed load also gives null.
 */
internal fun getBitmap(avatar: Avatar, context: Context): Bitmap? {
    return when (avatar) {
        is Avatar.None -> null
        is Avatar.Bitmap -> avatar.bitmap
        is Avatar.Uri -> try {
            // The Bitmap is loaded at its full source size, because no target size is requested.
            GlideApp.with(context)
                    .asBitmap()
                    .load(avatar.uri)
                    .submit()
                    .get()
        } catch (t: Throwable) {
            Log.w(TAG, "getBitmap - cannot load avatar ${avatar.uri}: $t")
            null
        }
    }
}
