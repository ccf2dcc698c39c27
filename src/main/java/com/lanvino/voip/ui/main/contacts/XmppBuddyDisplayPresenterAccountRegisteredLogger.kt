/*
 * Consumer on a Boolean stream about account registration that writes each value to the debug log.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.util.Log
import io.reactivex.functions.Consumer

internal object XmppBuddyDisplayPresenterAccountRegisteredLogger : Consumer<Boolean> {
    /**
     * The value is logged for debugging; the stream itself is unchanged.
     */
    override fun accept(t: Boolean?) {
        // A null value is logged as the text null.
        Log.d("XmppBuddyDisplayPresenter", t.toString())
    }
}
