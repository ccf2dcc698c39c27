// Stands in for kXML2's kdom (org2 build, not served): an XML element with a namespace, a name and children.
package org2.kxml2.kdom;

public class Element extends Node {
    private String namespace;
    private String name;

    /** Makes a new element named name in namespace (null or "" for none). */
    public Element createElement(String namespace, String name) {
        Element element = new Element();
        element.namespace = namespace == null ? "" : namespace;
        element.name = name;
        return element;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }
}
