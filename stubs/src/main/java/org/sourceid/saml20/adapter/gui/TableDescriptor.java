/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;

/**
 * A table of the admin screen: its columns, and validators that look at its rows together.
 */
public class TableDescriptor {
    private final String name;
    private final String description;
    private final List<FieldDescriptor> columns;
    private final List<ConfigurationValidator> validators = new ArrayList<>();

    public TableDescriptor(String name, String description, List<FieldDescriptor> columns) {
        this.name = name;
        this.description = description;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<FieldDescriptor> getColumns() {
        return columns;
    }

    public void addValidator(ConfigurationValidator validator) {
        validators.add(validator);
    }

    public List<ConfigurationValidator> getValidators() {
        return validators;
    }
}
