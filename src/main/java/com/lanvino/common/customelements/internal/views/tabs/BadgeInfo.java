/*
 * Holds a tab badge's text, its icon, or both; each one-argument constructor leaves the other
 * null.
 */
package com.lanvino.common.customelements.internal.views.tabs;

import android.graphics.drawable.Drawable;

public class BadgeInfo {
    public String text;
    public Drawable icon;

    public BadgeInfo(String text, Drawable icon) {
        this.text = text;
        this.icon = icon;
    }
    public BadgeInfo(String text) {
        this(text,null);
    }
    public BadgeInfo(Drawable icon) {
        this(null,icon);
    }
}
