/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.conf;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a configuration table: column label to value.
 */
public class Row {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String getFieldValue(String name) {
        return values.get(name);
    }

    public void setFieldValue(String name, String value) {
        values.put(name, value);
    }
}
