/*
 * Registers an anonymous TextWatcher that passes the whole current text to the callback after
 * every change. The before-change and on-change hooks do nothing, and the watcher is not returned,
 * so it cannot be removed later.
 */
package com.lanvino.voip.ui.main.im.chatroom.add

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * Hands the text of this view to [f] after each edit, in the form ChatRoomCreationScreen's
 * simple text watcher does.
 */
fun TextView.afterChange(f: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Kotlin's toString on a null Editable yields the string "null" rather than throwing.
            f(s.toString())
        }
    })
}
