// Stands in for kSOAP2 (org2 build, not served): SOAP-encoded envelope: writes a SoapObject call (mapped data objects with xsi:type) and reads the answer into SoapObject/SoapPrimitive, following href references.
package org2.ksoap2.serialization;

import org2.ksoap2.SoapEnvelope;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private final Map<Class<?>, String[]> mappings = new HashMap<>();
    private final Map<String, Element> ids = new HashMap<>();
    private SoapObject bodyOut;
    private SoapObject bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** Data objects of that class are written with the type name in namespace. */
    public void addMapping(String namespace, String name, Class<?> clazz) {
        // A mapping here only sets the i:type written for that class; unlike kSOAP2, answers are
        // never read back into the mapped class, always into SoapObject or SoapPrimitive.
        mappings.put(clazz, new String[] {namespace, name});
    }

    /** The answer: the response element's only part, the whole response when it has several, null when it has none. */
    public Object getResponse() {
        if (bodyIn == null || bodyIn.properties.isEmpty()) {
            return null;
        }
        return bodyIn.properties.size() == 1 ? bodyIn.properties.get(0).value : bodyIn;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (bodyOut != null) {
            String tag = qualified(bodyOut.namespace, bodyOut.name);
            out.append('<').append(tag).append('>');
            writeProperties(out, bodyOut);
            out.append("</").append(tag).append('>');
        }
    }

    private void writeProperties(StringBuilder out, SoapObject object) {
        for (PropertyInfo info : object.properties) {
            writeValue(out, info.name, info.value);
        }
    }

    private void writeValue(StringBuilder out, String name, Object value) {
        if (value == null) {
            out.append('<').append(name).append(" i:nil=\"true\"/>");
            return;
        }
        out.append('<').append(name);
        if (value instanceof SoapObject) {
            out.append('>');
            writeProperties(out, (SoapObject) value);
        } else if (value instanceof KvmSerializable) {
            String[] type = mappings.get(value.getClass());
            if (type != null) {
                out.append(" i:type=\"").append(qualified(type[0], type[1])).append('"');
            }
            out.append('>');
            KvmSerializable object = (KvmSerializable) value;
            Hashtable<?, ?> properties = new Hashtable<>();
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, properties, info);
                writeValue(out, info.name, object.getProperty(i));
            }
        } else {
            out.append(" i:type=\"d:").append(xsdType(value)).append("\">").append(escape(value.toString()));
        }
        out.append("</").append(name).append('>');
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "double";
        if (value instanceof Float) return "float";
        return "string";
    }

    @Override
    protected void readBody(Element body) {
        ids.clear();
        NodeList all = body.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if (element.hasAttribute("id")) {
                ids.put(element.getAttribute("id"), element);
            }
        }
        // A Fault element is read here like any other response, into a SoapObject; kSOAP2 reads it
        // into a SoapFault, which its getResponse throws.
        Element response = firstChild(body, null);
        bodyIn = response == null ? null : readObject(response);
    }

    private SoapObject readObject(Element element) {
        String namespace = element.getNamespaceURI();
        SoapObject object = new SoapObject(namespace == null ? "" : namespace, element.getLocalName());
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                PropertyInfo info = new PropertyInfo();
                info.setName(n.getLocalName());
                info.setValue(readValue((Element) n));
                object.addProperty(info);
            }
        }
        return object;
    }

    /** A structure for an element with child elements, else its text; href="#id" points at the element with that id. */
    private Object readValue(Element element) {
        String href = element.getAttribute("href");
        if (href.startsWith("#")) {
            element = ids.get(href.substring(1));
            if (element == null) {
                return null;
            }
        }
        String nil = element.getAttributeNS(XSI, "nil");
        if ("true".equals(nil) || "1".equals(nil)) {
            return null;
        }
        return firstChild(element, null) != null ? readObject(element) : new SoapPrimitive(element.getTextContent());
    }
}
