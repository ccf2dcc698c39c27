package com.lanvino.common.util

import java.io.InputStream
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Document
import org.xml.sax.InputSource

object XmlUtils {

    /**
     * Given a string representation of a XML, returns a Document object
     * that can be used to traverse the XML's nodes.
     */
    fun createXmlDocument(xml: String): Document {
        // Malformed XML is not caught here, so the parser's exception reaches the caller.
        return createXmlDocument(InputSource(StringReader(xml)))
    }

    /**
     * Given an InputStream representation of a XML, returns a Document object
     * that can be used to traverse the XML's nodes.
     */
    fun createXmlDocument(xml: InputStream): Document {
        return createXmlDocument(InputSource(xml))
    }

    /**
     * Given an InputSource representation of a XML, returns a Document object
     * that can be used to traverse the XML's nodes.
     */
    fun createXmlDocument(inputSource: InputSource): Document {
        // A new factory is made on each call, so the features set below apply only to builders
        // made from it.
        val docBuilderFactory = DocumentBuilderFactory.newInstance()
        docBuilderFactory.isIgnoringElementContentWhitespace = true
        //do not resolve external entities where the parser supports turning them off
        for (feature in arrayOf(
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        )) {
            // An unsupported feature throws ParserConfigurationException, which is ignored so that
            // parsing still goes ahead with the parser's default.
            try {
                docBuilderFactory.setFeature(feature, false)
            } catch (e: ParserConfigurationException) {
                //feature not supported by this parser
            }
        }
        val docBuilder = docBuilderFactory.newDocumentBuilder()

        //parse using builder to get DOM representation of the XML file
        val doc = docBuilder.parse(inputSource)
        // Merges adjacent text nodes and drops empty ones, so callers read each text value as a
        // single node.
        doc.documentElement.normalize()

        return doc
    }

}
