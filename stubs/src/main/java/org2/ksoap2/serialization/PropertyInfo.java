// Stands in for kSOAP2 (org2 build, not served): a named value of a SOAP object.
package org2.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;

    /** The element name. */
    public String name;
    /** The value's type (a Class). */
    public Object type;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
