/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui.validation.impl;

import java.net.URI;
import java.net.URISyntaxException;

import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * Anything but a well-formed https URL with a host fails.
 */
public class HttpsURLValidator implements FieldValidator {
    @Override
    public void validate(String value) throws ValidationException {
        try {
            URI uri = new URI(value == null ? "" : value.trim());
            if ("https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null) {
                return;
            }
        } catch (URISyntaxException e) {
            // falls through to the refusal below
        }
        throw new ValidationException("'" + value + "' is not a valid https URL.");
    }
}
