/*
 * A stateless map step that negates each Boolean; no other value passes through it.
 */
package com.lanvino.voip.ui.main.im

import io.reactivex.functions.Function

/**
 * Inverts the flag, so true becomes false and false becomes true.
 */
internal object ConvScreenSearchClosedMapper : Function<Boolean, Boolean> {
    override fun apply(it: Boolean): Boolean = !it
}
