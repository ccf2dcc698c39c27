package com.lanvino.common.pushtotalk.aina

import java.util.UUID

// Bluetooth identifiers the Aina responder implementations connect with.

/** The responder's GATT service holding the buttons and LEDs characteristics (same vendor UUID family). */
internal val AINA_SERV: UUID = UUID.fromString("127FACE1-CB21-11E5-93D0-0002A5D5C51B")

/** The standard client characteristic configuration descriptor (switches notifications on). */
internal val CLIENT_CHARACTERISTIC_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")

/** The standard serial port profile service, for the SPP implementation's RFCOMM socket. */
internal val UUID_GENERIC_SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
