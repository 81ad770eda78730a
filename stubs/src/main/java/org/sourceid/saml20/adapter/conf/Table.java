/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows that an administrator entered in one table of the admin screen.
 */
public class Table {
    private final String name;
    private final List<Row> rows = new ArrayList<>();

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Row> getRows() {
        return rows;
    }
}
