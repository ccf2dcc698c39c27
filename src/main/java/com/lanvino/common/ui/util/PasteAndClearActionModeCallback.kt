/*
 * An ActionMode callback for an EditText's text menu that adds a paste-and-clear item when the
 * clipboard's first item holds non-blank text. Choosing it writes that text over the current
 * selection and then overwrites the clipboard, after which the clip is blank and the item is no
 * longer offered.
 */
package com.lanvino.common.ui.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.lanvino.common.R

class PasteAndClearActionModeCallback(private val editText: EditText) : ActionMode.Callback {
    private val context = editText.context
    private val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    private fun getPasteTextOrNull(): String? {
        return clipboard.primaryClip
            ?.takeIf { clip -> clip.itemCount > 0 }
            ?.getItemAt(0)
            ?.takeIf { text -> !text.text.isNullOrBlank() }
            ?.text?.toString()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // The elvis branch runs only when there is no usable clip, because inflate returns
        // non-null Unit; returning true lets the mode start either way.
        getPasteTextOrNull()
            ?.let { mode.menuInflater.inflate(R.menu.paste_and_clear_option, menu) }
            // nothing to paste: remove standard [paste]
            ?: menu.removeItem(android.R.id.paste)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // False tells the framework the menu was not changed during prepare.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.paste_and_clear -> {
                getPasteTextOrNull()?.let { pasteText ->
                    val start = editText.selectionStart.coerceAtLeast(0)
                    val end = editText.selectionEnd.coerceAtLeast(0)
                    editText.text.replace(
                        start.coerceAtMost(end),
                        start.coerceAtLeast(end),
                        pasteText,
                        0,
                        pasteText.length
                    )
                    // The clip becomes a single space, which is blank, so getPasteTextOrNull
                    // returns null from then on; API 28 and up also clears it.
                    clipboard.setPrimaryClip(ClipData.newPlainText(" ", " "))

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        clipboard.clearPrimaryClip()
                    }
                }

                true
            }

            // Consume standard [paste] when there is nothing to paste
            android.R.id.paste -> getPasteTextOrNull() == null
            else -> false
        }
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }
}
