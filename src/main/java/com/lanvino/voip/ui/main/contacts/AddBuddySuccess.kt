/*
 * Success outcome carrying the roster buddy that matched the requested username.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.contacts.buddy.XmppBuddy

class AddBuddySuccess(val buddy: XmppBuddy) : AddBuddyResult()
