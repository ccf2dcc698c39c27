package com.lanvino.common.sdkwrapper

import com.rendator.sdk.pb.Event
import com.rendator.sdk.pb.Presence

object SdkFieldDecoder {
    /**
     * Turns an SDK field value into text. The value is returned as its number;
     * the type and prefix are accepted but not used.
     */
    inline fun <reified T : Any> decodeR(prefix: String, value: Int): String{
        // The reified type is only turned into its Class object; decode ignores it, so any type
        // gives the same result.
        return decode(T::class.java, prefix, value)
    }

    /**
     * Returns the plain number for every input, e.g. 3 becomes "3"; negative values keep their
     * sign.
     */
    fun decode(typeWithFields: Class<*>, prefix: String, value: Int): String{
        return value.toString()
    }

    @JvmStatic
    fun decodeSubscriptionState(value: Int): String{
        return decode(Event::class.java, "SubscriptionState_", value)
    }

    @JvmStatic
    fun decodeSubscriptionType(value: Int): String{
        return decode(Event::class.java, "SubscriptionType_", value)
    }

    @JvmStatic
    fun decodeSubscriptionEndReason(value: Int): String{
        return decode(Event::class.java, "SubscriptionEndReason_", value)
    }

    @JvmStatic
    fun decodePresenceStatus(value: Int): String{
        return decode(Presence::class.java, "CannedStatus_", value)
    }

}
