// Stands in for kSOAP2 (org2 build, not served): a SOAP element holding named properties (a request's method call, or a structure read from an answer).
package org2.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo info) {
        properties.add(info);
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    /** The value of the first property of that name, null when there is none. */
    public Object getProperty(String name) {
        // A missing name gives null in this stub, unlike kSOAP2, which throws a RuntimeException.
        PropertyInfo info = find(name);
        return info == null ? null : info.value;
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return info;
            }
        }
        return null;
    }
}
