// Stand-in for the ksoap2-android SOAP client (not served by a reachable registry): an element
// with a namespace, a name and ordered properties (its child elements; in a reply, their text).
// Written from the app's calls only.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    /** The value of the property at index: a reply's text, or what the caller set. */
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }
}
