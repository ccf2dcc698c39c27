// Stands in for kSOAP2 (org2 build, not served): an object the envelope writes property by property, by index.
package org2.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    /** Fills info's name (the element name) and type for the property at index. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

    void setProperty(int index, Object value);
}
