/*
 * Identity branding: brand() returns the enum it is given, so every push-to-talk screen resolves
 * to its own class.
 */
package com.lanvino.voip.ui.ptt

import com.lanvino.common.uiframework.screens.IScreenBranding
import com.lanvino.common.uiframework.screens.IScreenEnum

/**
 * The push-to-talk screens have no branded variants: each screen stands for itself.
 */
class PttScreenBrandingImpl : IScreenBranding {
    override fun brand(screenEnum: IScreenEnum): IScreenEnum = screenEnum
}
