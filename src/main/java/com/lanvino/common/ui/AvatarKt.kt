/*
 * Shows an Avatar in an ImageView through Glide, using default_avatar wherever no picture is
 * available. A CircleImageView already draws itself round, so it gets the image without
 * circleCrop. Any other ImageView is circle-cropped by Glide.
 */
package com.lanvino.common.ui

import android.widget.ImageView
import com.lanvino.common.R
import de.hdodenhof.circleimageview.CircleImageView

fun ImageView.loadAvatar(avatar: Avatar): Unit = when(avatar) {
    is Avatar.None -> {
        val target = this
        // The view's pending Glide request is cleared first, so an earlier load that finishes
        // later cannot overwrite the drawable set directly here.
        if (this is CircleImageView) {
            getGlideSafe(target).clear(target)
            setImageResource(R.drawable.default_avatar)
        } else {
            getGlideSafe(target)
                .load(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .circleCrop()
                .into(target)
        }

        Unit
    }
    is Avatar.Uri -> {
        val target = this
        if(this is CircleImageView) {
            getGlideSafe(target)
                .load(avatar.uri)
                .placeholder(R.drawable.default_avatar)
                .fallback(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(target)
        } else {
            getGlideSafe(target)
                .load(avatar.uri)
                .placeholder(R.drawable.default_avatar)
                .fallback(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .circleCrop()
                .into(target)
        }
        Unit
    }
    is Avatar.Bitmap -> {
        val target = this
        if (this is CircleImageView) {
            getGlideSafe(target).clear(target)
            setImageBitmap(avatar.bitmap)
        } else {
            getGlideSafe(target)
                .load(avatar.bitmap)
                .fallback(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .circleCrop()
                .into(target)
        }
        Unit
    }
}
