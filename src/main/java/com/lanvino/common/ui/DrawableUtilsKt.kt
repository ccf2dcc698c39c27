/*
 * Tints drawables in place after mutate(), so a drawable that shares state with others from the
 * same resource is detached before its tint changes.
 */
package com.lanvino.common.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Tints with standardized color coming from specified resource id
 */
fun Drawable.tintWithColorRes(context: Context, id: Int): Drawable = tintWithColorProper(ContextCompat.getColor(context, id))

fun Drawable.tintWithColorProper(color: Int): Drawable {
    mutate()
    setTint(color)
    return this
}

fun Drawable.tintWith(packedColor: PackedColor): Drawable {
    mutate()
    setTint(packedColor.value)
    return this
}
