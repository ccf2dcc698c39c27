package com.lanvino.voip.ui.main.settings.preferences;

/**
 * The Advanced settings item (EMainScreenList.ADVANCED): PreferencesScreen under a class of its own, since the
 * screen manager keeps one screen per class, and Preferences opened beside it (the tablet's details pane) would
 * otherwise get this page back.
 */
public class AdvancedSettingsScreen extends PreferencesScreen {
}
