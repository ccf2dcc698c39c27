/*
 * Defines the contract for push-to-talk responders. start gives the responder an observer that
 * receives pressed-button sets and connection state text, and stop ends it. Each button carries a
 * byte code and a text marker that the SPP implementation searches for in incoming text.
 */
package com.lanvino.common.pushtotalk.aina

interface IAinaPttVoiceResponder {

    fun start(observer: IObserver)

    fun stop()

    enum class Led(val code: Byte) {
        RED(0x01),
        GREEN(0x02),
        BLUE(0x04),
        OFF(0x00),
    }

    enum class Button(val leCode: Byte, val sppString: String) {
        PTT1(0x01, "+PTT="),
        EMERGENCY(0x02, "+PTTE="),
        PTT2(0x04, "+PTTS="),
        SOFT1(0x08, "+PTTB1="),
        SOFT2(0x10, "+PTTB2="),
        MULTI(0x20, "-17");
        companion object {
            const val HEARTBEAT = 0x80
        }
    }

    interface IObserver {
        fun buttonsPressedChanged(buttons: Set<Button>)
        /**
         * Has an empty default, so observers that only need button events can leave it out.
         */
        fun stateChanged(state: String) {}
    }

    fun colorLed(color: Led)

    fun locationPermissionGranted()

}
