/*
 * Enumerates the five badge identifiers as a closed set of constants.
 */
package com.lanvino.common.uiframework.helpers.badges

enum class BadgeId {PHONE, CONTACTS, HISTORY, CHAT, SETTINGS}
