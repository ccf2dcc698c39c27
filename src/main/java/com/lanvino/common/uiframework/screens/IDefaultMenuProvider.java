package com.lanvino.common.uiframework.screens;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A coordinator that handles the menu items its screens leave unhandled.
 */
public interface IDefaultMenuProvider {
    /** @return true if the click was handled */
    boolean onMenuItemClick(MenuItem item);

    /** The menu inflated before the current screen's own. */
    int getMenuId();

    /** May only remove or hide items. */
    void updateMenuItems(Menu menu, String menuVersionTag);
}
