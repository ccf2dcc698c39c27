/*
 * A plain two-value enum with no fields or methods of its own.
 */
package com.lanvino.common.modules.android

/**
 * Whether any activity of the app is started (foreground) or none is (background).
 */
enum class BackgroundOrForegroundState {
    Background,
    Foreground
}
