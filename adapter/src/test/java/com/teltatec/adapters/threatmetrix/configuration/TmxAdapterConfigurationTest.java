/*
 * Builds the admin GUI descriptor once and runs AdminConsole's save-time validation on settings
 * from SignInHarness.settings. The default settings must give no errors. Each broken case must
 * give exactly one message: a whitespace Org ID, an http base URL, a Custom proxy with a port but
 * no host, and a duplicate Local Attribute.
 */
package com.teltatec.adapters.threatmetrix.configuration;

import static com.teltatec.adapters.threatmetrix.SignInHarness.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;

import standin.host.AdminConsole;


class TmxAdapterConfigurationTest {
    private static final AdapterConfigurationGuiDescriptor GUI = TmxAdapterConfiguration.makeAdapterConfigurationGuiDescription();

    @Test
    void validatesConfigurationAsAdminScreenDoesOnSave() {
        assertEquals(List.of(), errors(settings()));
        assertOneError(settings("Org ID", " "), "'Org ID': ");
        assertOneError(settings("ThreatMetrix Base URL", "http://localhost"), "'ThreatMetrix Base URL': ");
        // The port is given and the host is missing, so only the host message appears, because
        // ProxyConfigurationValidator checks the two separately.
        assertOneError(settings("Proxy Settings", "Custom", "Custom Proxy Port", "3128"), "'Custom Proxy Host' is required");

        ObjectNode duplicateKey = settings();
        // Adds a second row whose Local Attribute is login, which a default mapping already uses;
        // account_email differs, so only the key repeats.
        duplicateKey.withArray("/tables/ThreatMetrix API Response Mappings (optional)").addObject()
                .put("Local Attribute", "login").put("ThreatMetrix API Attribute Mapping", "account_email");
        assertOneError(duplicateKey, "'login' appears more than once");
    }

    private static List<String> errors(ObjectNode settings) {
        return AdminConsole.validate(GUI, AdminConsole.configuration(GUI, settings));
    }

    private static void assertOneError(ObjectNode settings, String expected) {
        List<String> errors = errors(settings);
        assertEquals(1, errors.size(), errors::toString);
        // Only a fragment is matched, since the rest of each message comes from the validator's
        // wording.
        assertTrue(errors.get(0).contains(expected), errors::toString);
    }
}
