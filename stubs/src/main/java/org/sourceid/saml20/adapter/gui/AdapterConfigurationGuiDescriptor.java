/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;

/**
 * An adapter's admin screen: its description, tables, fields, advanced fields and the validators
 * that look at the whole configuration.
 */
public class AdapterConfigurationGuiDescriptor {
    private String description;
    private final List<TableDescriptor> tables = new ArrayList<>();
    private final List<FieldDescriptor> fields = new ArrayList<>();
    private final List<FieldDescriptor> advancedFields = new ArrayList<>();
    private final List<ConfigurationValidator> validators = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<TableDescriptor> getTables() {
        return tables;
    }

    public void addTable(TableDescriptor table) {
        tables.add(table);
    }

    public List<FieldDescriptor> getFields() {
        return fields;
    }

    public void addField(FieldDescriptor field) {
        fields.add(field);
    }

    public List<FieldDescriptor> getAdvancedFields() {
        return advancedFields;
    }

    public void addAdvancedField(FieldDescriptor field) {
        advancedFields.add(field);
    }

    public List<ConfigurationValidator> getValidators() {
        return validators;
    }

    public void addValidator(ConfigurationValidator validator) {
        validators.add(validator);
    }
}
