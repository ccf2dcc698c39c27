/*
 * A single-method callback, so one listener object can serve every group row; the position
 * argument tells it which row the menu is for.
 */
package com.lanvino.voip.ui.main.calllog.callloglist

import android.view.ContextMenu

/**
 * Builds the context menu of a call log group row; unlike View.OnCreateContextMenuListener it is
 * told the adapter position of the row the menu is for.
 */
interface ExtendedOnCreateContextMenuListener {
    fun onCreateContextMenu(menu: ContextMenu, groupPosition: Int)
}
