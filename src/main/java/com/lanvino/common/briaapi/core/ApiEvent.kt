/*
 * Renders an API event as text. format passes the header to Header.Parser.format and, only when a
 * body is present, appends a newline and the body serialized to XML by the Simple XML Persister.
 */
package com.lanvino.common.briaapi.core

import com.lanvino.common.briaapi.handlers.Event
import java.io.StringWriter
import org.simpleframework.xml.core.Persister

data class ApiEvent(
    val header: Header,
    val body: Body?
) {

    class Body(val data: Event) {
        fun serialize(): String {
            val outStream = StringWriter()
            Persister().write(data, outStream)
            return outStream.toString()
        }
    }

    fun format(): String {
        return Header.Parser.format(header).let { key ->
            body?.let { "$key\n${body.serialize()}" } ?: key
        }
    }
}
