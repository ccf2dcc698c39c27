/*
 * Serializable settings for one contact tab, covering its type, label and icon ids, target screen,
 * search behavior, last search string and visibility.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.ui.main.contacts.ContactTabManager

import java.io.Serializable

class ContactTabItem(
    var type: ContactTabManager.Tab,
    var textNameId: Int = 0,
    var hasSearchFromMenu: Boolean = true,
    var screen: IScreenEnum,
    var lastSearchString: String = "",
    val hasRemoteContact: Boolean = false,
    val cleanSearchOnClose: Boolean = true,
    var visibility: Boolean = true,
    var iconTabId: Int = 0
) : Serializable
