package com.lanvino.common.uiframework.screens;

/**
 * Swaps a screen for the branded variant that should be shown in its place (or keeps it).
 */
public interface IScreenBranding {
    IScreenEnum brand(IScreenEnum screenEnum);
}
