/*
 * Checks a configuration only when Proxy Settings is "Custom". It adds one message for a blank
 * host and one for a blank port, then throws both together in a single ValidationException, so the
 * administrator sees every problem at once.
 */
package com.teltatec.adapters.threatmetrix.validator;

import com.teltatec.adapters.threatmetrix.configuration.TmxAdapterConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.shaded.threatmetrix.apache.commons.lang3.StringUtils;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;

/**
 * With the "Custom" proxy setting, a proxy host and port are required; the other settings use none.
 */
public class ProxyConfigurationValidator implements ConfigurationValidator {
    @Override
    public void validate(Configuration configuration) throws ValidationException {
        // Any other value, null included, returns at once without any check.
        if (!"Custom".equals(TmxAdapterConfiguration.ProxySettingsRadioGroupField.getProxySettings(configuration))) {
            return;
        }
        List<String> errors = new ArrayList<>();
        if (StringUtils.isBlank(TmxAdapterConfiguration.ProxyHostField.getProxyHost(configuration))) {
            errors.add("'Custom Proxy Host' is required when 'Proxy Settings' is 'Custom'.");
        }
        // Reads the raw field text rather than a parsed number, so an empty or whitespace-only
        // port counts as missing instead of failing a conversion.
        if (StringUtils.isBlank(configuration.getFieldValue("Custom Proxy Port"))) {
            errors.add("'Custom Proxy Port' is required when 'Proxy Settings' is 'Custom'.");
        }
        // An empty list means both fields are present, and the method returns normally.
        if (!errors.isEmpty()) {
            throw new ValidationException(errors);
        }
    }
}
