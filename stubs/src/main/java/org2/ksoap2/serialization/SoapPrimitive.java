// Stands in for kSOAP2 (org2 build, not served): a simple (text) value read from a SOAP answer.
package org2.ksoap2.serialization;

public final class SoapPrimitive {
    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
