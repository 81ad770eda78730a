/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui.validation.impl;

import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * A blank value fails.
 */
public class RequiredFieldValidator implements FieldValidator {
    @Override
    public void validate(String value) throws ValidationException {
        if (value == null || value.isBlank()) {
            throw new ValidationException("A value is required.");
        }
    }
}
