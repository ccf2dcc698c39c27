/*
 * Puts the mic icon on the halo view and fills the button from the avatar: a bitmap is set
 * directly, a URI is loaded through Glide with the icon as placeholder, and no avatar shows the
 * icon.
 */
package com.lanvino.common.pushtotalk

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.glide.GlideRequests
import com.lanvino.common.ui.Avatar

class PttMicButtonImages(
    @DrawableRes val micIcon: Int,
    val avatar: Avatar,
) {
    fun assignImagesToButtons(micHalo: ImageView, micButton: ImageView, glide: GlideRequests) {
        micHalo.setImageResource(micIcon)
        when (val avatar = avatar) {
            is Avatar.Bitmap -> micButton.setImageBitmap(avatar.bitmap)
            is Avatar.Uri -> glide
                .load(avatar.uri)
                .placeholder(micIcon)
                .into(micButton)
            Avatar.None -> micButton.setImageResource(micIcon)
        }.ensure
    }
}
