/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * An adapter instance's saved settings: each field's value by its label, and each table by its
 * label.
 */
public class Configuration {
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, Table> tables = new HashMap<>();

    public String getFieldValue(String name) {
        return fields.get(name);
    }

    public void setFieldValue(String name, String value) {
        fields.put(name, value);
    }

    /** A blank field gives 0; the field's validators keep other values whole numbers. */
    public int getIntFieldValue(String name) {
        String value = getFieldValue(name);
        return value == null || value.isBlank() ? 0 : Integer.parseInt(value.trim());
    }

    public Table getTable(String name) {
        return tables.get(name);
    }

    public void addTable(Table table) {
        tables.put(table.getName(), table);
    }
}
