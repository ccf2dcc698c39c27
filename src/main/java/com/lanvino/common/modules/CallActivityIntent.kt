/*
 * Holds two string constants for the active-call activity: an intent action and
 * CALL_ACTIVITY_ORIGIN.
 */
package com.lanvino.common.modules

object CallActivityIntent {
  const val INTENT_ACTION_ACTIVE_CALL = "com.lanvino.voip.action.ACTIVE_CALL"
  const val CALL_ACTIVITY_ORIGIN = "CALL_ACTIVITY_ORIGIN"
}
