/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (library not served): a named
 * element with ordered properties (a request's parameters, or a parsed response element).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            out.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return out.append('}').toString();
    }
}
