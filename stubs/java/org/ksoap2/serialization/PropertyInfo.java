// Stand-in for the ksoap2-android SOAP client (not served by a reachable registry): one named
// parameter of a request, or one child element of a reply. Written from the app's calls only.
package org.ksoap2.serialization;

public class PropertyInfo {

    private Object type;
    private String name;
    private Object value;

    /** Accepted for the app's sake; every value is written as its text. */
    public void setType(Object type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A null value is written as an empty element. */
    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
