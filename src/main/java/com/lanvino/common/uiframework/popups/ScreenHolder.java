package com.lanvino.common.uiframework.popups;

/**
 * Something other than the activity that holds a screen: a pager page (ScreenPagerAdapter) or a
 * dialog (ScreenHolderDialog). A screen learns its holder when it is prepared.
 */
public interface ScreenHolder {
}
