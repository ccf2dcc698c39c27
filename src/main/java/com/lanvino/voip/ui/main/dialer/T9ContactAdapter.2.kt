package com.lanvino.voip.ui.main.dialer

/**
 * Log tag for this file's messages; kept as a private top-level constant so it stays file-scoped.
 */
private const val TAG = "T9ContactAdapter"
