/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui.validation;

import org.sourceid.saml20.adapter.conf.Configuration;

/**
 * Checks a whole configuration, for rules that span fields or rows.
 */
public interface ConfigurationValidator {
    void validate(Configuration configuration) throws ValidationException;
}
