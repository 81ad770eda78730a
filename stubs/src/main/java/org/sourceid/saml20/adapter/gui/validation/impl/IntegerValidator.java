/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui.validation.impl;

import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * A value that is not a whole number, or lies outside min..max, fails.
 */
public class IntegerValidator implements FieldValidator {
    private final int min;
    private final int max;

    public IntegerValidator() {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public IntegerValidator(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void validate(String value) throws ValidationException {
        int number;
        try {
            number = Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw new ValidationException("'" + value + "' is not a whole number.");
        }
        if (number < min || number > max) {
            throw new ValidationException("The value must be from " + min + " to " + max + ".");
        }
    }
}
