/*
 * Stateless RxJava mapping singleton that turns each after-text-change event into its text as a
 * String; for example, an editable holding 123 gives 123.
 */
package com.lanvino.voip.ui.main.dialer

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent

import io.reactivex.functions.Function

internal object DialerScreenPhoneNumberTextMapper : Function<TextViewAfterTextChangeEvent, String> {

    /**
     * A null editable maps to a single space rather than an empty string, so downstream consumers
     * never receive null.
     */
    override fun apply(event: TextViewAfterTextChangeEvent): String {
        return if (event.editable() == null) " " else event.editable().toString()
    }

}
