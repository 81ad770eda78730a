/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui.validation;

/**
 * Checks the value of one field.
 */
public interface FieldValidator {
    void validate(String value) throws ValidationException;
}
