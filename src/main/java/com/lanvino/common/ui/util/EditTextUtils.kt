/*
 * Gives an EditText focus while keeping its selection: the range is recorded first because
 * requestFocus can move it, and setSelection is called only if it changed.
 */
package com.lanvino.common.ui.util

import android.widget.EditText

object EditTextUtils {
    fun requestFocusAndPreserveSelection(editText: EditText) {
        val selectionStart = editText.selectionStart
        val selectionEnd = editText.selectionEnd

        editText.requestFocus()

        // Set selection only when it has changed.
        if (editText.selectionStart != selectionStart || editText.selectionEnd != selectionEnd) {
            editText.setSelection(selectionStart, selectionEnd)
        }
    }
}
