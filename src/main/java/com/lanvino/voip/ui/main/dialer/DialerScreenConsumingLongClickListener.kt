/*
 * Shared long-click listener; it keeps no state and swallows every long press on the views it is
 * set on.
 */
package com.lanvino.voip.ui.main.dialer

import android.view.View

internal object DialerScreenConsumingLongClickListener : View.OnLongClickListener {

    /**
     * Returns true to consume the long click, so no further long-click handling runs.
     */
    override fun onLongClick(view: View?) = true

}
