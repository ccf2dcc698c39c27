/*
 * Holds the text of one about-screen row and works out its alignment from the text itself.
 */
package com.lanvino.voip.ui.main.settings.about

import android.text.Spanned

/**
 * One row of the about screen: plain text (name, version, licences) or a link (spanned HTML,
 * whose label the presenter maps back to its URL). Texts of several lines (the licence notices)
 * are aligned to the start, single lines centered.
 */
class AboutText private constructor(val text: String, val spanned: Spanned?) {

    constructor(text: String) : this(text, null)

    constructor(spanned: Spanned) : this(spanned.toString(), spanned)

    /**
     * Trimming first means one line with a trailing newline, such as "1.0\n", still counts as one
     * line and stays centered.
     */
    val alignStart: Boolean get() = text.trim().contains('\n')
}
