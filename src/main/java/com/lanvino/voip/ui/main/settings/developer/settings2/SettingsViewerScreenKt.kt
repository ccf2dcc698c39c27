/*
 * Declares a file-private log tag string for the settings viewer.
 */
package com.lanvino.voip.ui.main.settings.developer.settings2

private const val TAG = "SettingsViewerScreen"
