package com.lanvino.common.uiframework.screens;

import android.view.MenuItem;

/**
 * A coordinator that handles the menu items its screens leave unhandled.
 */
public interface IDefaultMenuProvider {
    /** @return true if the click was handled */
    boolean onMenuItemClick(MenuItem item);
}
