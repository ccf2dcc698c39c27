/*
 * Each call makes a new Sms, reading BriaGraph.settings at that moment.
 */
package com.lanvino.common.modules

import com.lanvino.common.messagingandpresence.Sms

/**
 * Factory for Sms, built only from the settings.
 */
internal object BriaGraphSmsFactory : () -> Sms {
  override fun invoke(): Sms = Sms(BriaGraph.settings)
}
