/*
 * Holds fixed identifiers: a substring that device names should contain and, under LE, the buttons
 * and LEDs characteristic UUIDs.
 */
package com.lanvino.common.pushtotalk.aina

import java.util.UUID

object AinaPttVoiceResponderConstants {
    const val DEVICE_NAME_SHOULD_CONTAIN = "APTT"

    object LE {
        val BUTTONS_CHARACTERISTIC_UUID: UUID = UUID.fromString("127FBEEF-CB21-11E5-93D0-0002A5D5C51B")
        val LEDS_CHARACTERISTIC_UUID: UUID = UUID.fromString("127FDEAD-CB21-11E5-93D0-0002A5D5C51B")
    }
}
