/*
 * Holds one of three call-screen avatar sources (a bitmap, a URI string or a drawable resource)
 * and loads it into an ImageView through Glide.
 */
package com.lanvino.voip.ui.call.screens

import android.widget.ImageView
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.voip.R

sealed class CallScreenAvatar {
    data class Bitmap(val bitmap: android.graphics.Bitmap) : CallScreenAvatar()
    data class Uri(val uri: String) : CallScreenAvatar()
    data class ResourceDrawable(val drawableRes: Int) : CallScreenAvatar()

    /**
     * Each case uses the default avatar as both the fallback and the error image, so a null model
     * or a failed load still shows it.
     */
    fun loadInto(view: ImageView) {
        when (this) {
            is Bitmap -> view.getGlideSafe().load(this.bitmap).fallback(R.drawable.default_avatar).error(R.drawable.default_avatar).into(view)
            is Uri -> view.getGlideSafe().load(this.uri).fallback(R.drawable.default_avatar).error(R.drawable.default_avatar).into(view)
            is ResourceDrawable -> view.getGlideSafe().load(this.drawableRes).fallback(R.drawable.default_avatar).error(R.drawable.default_avatar).into(view)
        }
    }
}
