/*
 * Callback giving the position of the tab clicked in a TabsLayout.
 */
package com.lanvino.common.customelements.internal.views.tabs;

public interface OnTabClickedListener {
    void onTabClicked(TabsLayout tabsLayout, int position);
}
