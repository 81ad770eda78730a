/*
 * Walks the rows of one named table in order and reports every key value met again after its first
 * row. For rows A, B, A this gives one message, for A. All messages are gathered and thrown
 * together in one ValidationException.
 */
package com.teltatec.adapters.threatmetrix.validator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Fails when two rows of a table share the value of its key field.
 */
public class TableUniqueKeyValidator implements ConfigurationValidator {
    /**
     * The table and its key field are fixed at construction, so each table to check needs its own
     * instance.
     */
    private final String tableName;
    private final String keyField;

    public TableUniqueKeyValidator(String tableName, String keyField) {
        this.tableName = tableName;
        this.keyField = keyField;
    }

    @Override
    public void validate(Configuration configuration) throws ValidationException {
        Set<String> seen = new HashSet<>();
        List<String> errors = new ArrayList<>();
        for (Row row : configuration.getTable(tableName).getRows()) {
            String key = row.getFieldValue(keyField);
            // Set.add returns false for a repeat. A key seen a third time adds another message,
            // and a null key is tracked like any other value.
            if (!seen.add(key)) {
                errors.add("'" + key + "' appears more than once under '" + keyField + "' in '" + tableName + "'.");
            }
        }
        if (!errors.isEmpty()) {
            throw new ValidationException(errors);
        }
    }
}
