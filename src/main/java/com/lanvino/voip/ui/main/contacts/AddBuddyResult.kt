/*
 * Common parent so the wait for a buddy add yields one result type.
 */
package com.lanvino.voip.ui.main.contacts

sealed class AddBuddyResult
