/*
 * Builds an outgoing message from a header and an optional body that Simple XML writes to XML.
 * format serializes the body first, then measures it, stores that length in the shared mutable
 * header, and writes the header, a blank line and the body.
 */
package com.lanvino.common.briaapi.core

import java.io.StringWriter

import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.Format

data class Response(val header: Header,
                    val body: Body? = null) {

    fun format(): String {
        var body = ""
        if(this.body != null){
            body += this.body.serialize()
            // The length is set from the serialized string's UTF-8 byte count, so the written
            // header always matches this body.
            header.contentLength = body.toByteArray(Charsets.UTF_8).size
        }
        var formatted = Header.format(header)
        // The blank line separates the header lines from the body. Without a body, only the header
        // text is returned.
        if(body.isNotEmpty()) formatted += "\n${body}"
        return formatted
    }

    class Body(val data: Any){
        fun serialize(): String {
            val writer = StringWriter()
            val format = Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>")
            val persister = Persister(AnnotationStrategy(), format)
            persister.write(data, writer)
            return writer.toString()
        }
    }


}
