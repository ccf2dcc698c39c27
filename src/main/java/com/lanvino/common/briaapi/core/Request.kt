/*
 * Pairs a parsed header with an optional XML body, which Simple XML's Persister reads into a
 * requested class when asked.
 */
package com.lanvino.common.briaapi.core

import org.simpleframework.xml.core.Persister

data class Request(val header: Header,
                   val body: Body?) {

    class Body(val xml: String) {
        inline fun <reified T : Any>deserialize(): T {
            val persister = Persister()
            return persister.read(T::class.java, xml)
        }
    }
}
