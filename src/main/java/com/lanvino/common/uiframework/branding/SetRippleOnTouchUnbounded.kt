/*
 * Sets a view's background to a ripple with no mask and no content, so the ripple is not clipped
 * to the view's bounds.
 */
package com.lanvino.common.uiframework.branding

import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.View

import com.lanvino.common.ui.PackedColor

fun View.setRippleOnTouchUnbounded(packedColor: PackedColor) {
    val rippleColor = ColorStateList.valueOf(packedColor.value)
    val rippleDrawable = RippleDrawable(rippleColor, null, null)
    this.background = rippleDrawable
}
