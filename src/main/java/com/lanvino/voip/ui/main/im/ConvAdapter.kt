package com.lanvino.voip.ui.main.im

/**
 * Log tag for this file's messages.
 */
private const val TAG = "ConvAdapter"
