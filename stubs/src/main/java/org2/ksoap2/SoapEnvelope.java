// Stands in for kSOAP2 (org2 build, not served): a SOAP 1.1 envelope: writes the request document (headers and body) and reads the answer, throwing a SOAP fault as an IOException.
package org2.ksoap2;

import org2.kxml2.kdom.Element;
import org2.kxml2.kdom.Node;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;

    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Elements sent in the envelope's Header. */
    public Element[] headerOut;

    private Map<String, String> prefixes;

    protected SoapEnvelope(int version) {
        // Only VER11 is accepted in this stub, while kSOAP2 also takes VER10 and VER12.
        if (version != VER11) {
            throw new IllegalArgumentException("only SOAP 1.1 is supported, not " + version);
        }
    }

    /** Writes the Body's content; namespaces are named through {@link #qualified}. */
    protected abstract void writeBody(StringBuilder out);

    /** Reads a Body that holds no Fault. */
    protected abstract void readBody(org.w3c.dom.Element body);

    /** The request document (the transport posts it). */
    public String toXml() {
        prefixes = new LinkedHashMap<>();
        prefixes.put(ENV, "v");
        prefixes.put(XSI, "i");
        prefixes.put(XSD, "d");
        StringBuilder header = new StringBuilder();
        if (headerOut != null) {
            for (Element element : headerOut) {
                if (element != null) {
                    writeElement(header, element);
                }
            }
        }
        StringBuilder body = new StringBuilder();
        writeBody(body);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><v:Envelope");
        for (Map.Entry<String, String> ns : prefixes.entrySet()) {
            out.append(" xmlns:").append(ns.getValue()).append("=\"").append(escape(ns.getKey())).append('"');
        }
        out.append('>');
        if (header.length() > 0) {
            out.append("<v:Header>").append(header).append("</v:Header>");
        }
        return out.append("<v:Body>").append(body).append("</v:Body></v:Envelope>").toString();
    }

    /** Reads the answer document (the transport hands it over). */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("not an XML document: " + e.getMessage(), e);
        }
        org.w3c.dom.Element envelope = document.getDocumentElement();
        if (!ENV.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
            throw new IOException("not a SOAP 1.1 envelope: " + envelope.getTagName());
        }
        org.w3c.dom.Element body = firstChild(envelope, "Body");
        if (body == null) {
            throw new IOException("SOAP envelope without a Body");
        }
        org.w3c.dom.Element fault = firstChild(body, "Fault");
        // A Fault throws here as an IOException with just its faultstring, whereas kSOAP2 keeps it
        // as a SoapFault in bodyIn and throws it from getResponse.
        if (fault != null) {
            org.w3c.dom.Element text = firstChild(fault, "faultstring");
            throw new IOException(text != null ? text.getTextContent().trim() : "SOAP fault");
        }
        readBody(body);
    }

    /** The first child element of parent with that local name (any name when null). */
    protected static org.w3c.dom.Element firstChild(org.w3c.dom.Element parent, String localName) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (org.w3c.dom.Element) n;
            }
        }
        return null;
    }

    /** name with the prefix of namespace (declared on the Envelope); unqualified for no namespace. */
    protected String qualified(String namespace, String name) {
        if (namespace == null || namespace.isEmpty()) {
            return name;
        }
        String prefix = prefixes.get(namespace);
        if (prefix == null) {
            prefix = "n" + (prefixes.size() - 3);
            prefixes.put(namespace, prefix);
        }
        return prefix + ":" + name;
    }

    protected static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private void writeElement(StringBuilder out, Element element) {
        String tag = qualified(element.getNamespace(), element.getName());
        out.append('<').append(tag).append('>');
        for (int i = 0; i < element.getChildCount(); i++) {
            Object child = element.getChild(i);
            if (element.getType(i) == Node.ELEMENT) {
                writeElement(out, (Element) child);
            } else if (child != null) {
                out.append(escape(child.toString()));
            }
        }
        out.append("</").append(tag).append('>');
    }
}
