package com.lanvino.common.pushtotalk

/**
 * Log tag for this file; its text differs from the file name, so log filters must match on this
 * string.
 */
private const val TAG = "RemoteIdentity"
