/*
 * Names the screen sets as constants that implement IScreenSetEnum.
 */
package com.lanvino.common.ui.util;

import com.lanvino.common.uiframework.screens.IScreenSetEnum;

public enum EScreenSet implements IScreenSetEnum
{
	DIALER,
	CONTACTS,
	HISTORY,
    CHAT,
	SETTINGS,
    GENERAL
	
}
