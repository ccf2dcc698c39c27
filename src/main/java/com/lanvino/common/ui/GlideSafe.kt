/*
 * The property and the function both pass the view to getGlideSafe. Their JvmName annotations keep
 * them apart for Java, since both would otherwise compile to the same getGlideSafe(View)
 * signature.
 */
package com.lanvino.common.ui

import android.view.View
import com.lanvino.common.modules.glide.GlideRequests

/** Glide requests for this view, falling back to the application's when the view's context is gone. */
val View.glideSafe: GlideRequests
    @JvmName("glideSafeOf")
    get() = getGlideSafe(this)

/** Function form of [glideSafe]. */
@JvmName("getGlideSafeOf")
fun View.getGlideSafe(): GlideRequests = getGlideSafe(this)
