/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * A field of an adapter's admin screen. Its label is also the key of its value in the
 * configuration.
 */
public abstract class FieldDescriptor {
    private final String name;
    private final String description;
    private String defaultValue;
    /** Each validator, and whether it is skipped on an empty value. */
    private final Map<FieldValidator, Boolean> validators = new LinkedHashMap<>();

    protected FieldDescriptor(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void addValidator(FieldValidator validator) {
        addValidator(validator, false);
    }

    public void addValidator(FieldValidator validator, boolean skipIfEmpty) {
        validators.put(validator, skipIfEmpty);
    }

    /**
     * Runs this field's validators on a value, as the admin screen does on save.
     *
     * @return the messages of those that fail; none when the value is valid
     */
    public List<String> validate(String value) {
        List<String> messages = new ArrayList<>();
        boolean empty = value == null || value.isEmpty();
        validators.forEach((validator, skipIfEmpty) -> {
            if (empty && skipIfEmpty) {
                return;
            }
            try {
                validator.validate(value);
            } catch (ValidationException e) {
                messages.addAll(e.getMessages());
            }
        });
        return messages;
    }
}
