/*
 * Java sees this file as VisibilityKt. Kotlin and Java callers share one rule, and both setVisible
 * forms only assign the property.
 */
@file:JvmName("VisibilityKt")

package com.lanvino.common.ui

import android.view.View

/**
 * Shown (VISIBLE) or gone (GONE); INVISIBLE reads as not visible.
 */
var View.visible: Boolean
    @JvmName("isViewVisible")
    get() = visibility == View.VISIBLE
    @JvmName("setViewVisible")
    set(value) {
        // Setting false always uses GONE, so the view also gives up its layout space; this setter
        // never sets INVISIBLE.
        visibility = if (value) View.VISIBLE else View.GONE
    }

/** Shows the view, or makes it GONE. */
@JvmName("setVisibleExt")
fun View.setVisible(visible: Boolean) {
    this.visible = visible
}

/** Shows [view], or makes it GONE. */
fun setVisible(view: View, visible: Boolean) {
    view.visible = visible
}
