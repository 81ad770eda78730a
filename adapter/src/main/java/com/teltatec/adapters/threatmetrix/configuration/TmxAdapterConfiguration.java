/*
 * Describes the adapter's admin settings and reads the saved values back. Each nested class is a
 * field or table descriptor whose private constructor sets its label, help text, validators and
 * default. The static fields hold one instance of each table and top-level field, and
 * makeAdapterConfigurationGuiDescription places them on a new GUI descriptor. Paired static
 * getters read a Configuration by the same label text, so each label is both what the admin sees
 * and the key for the lookup. Tables are read back as ordered lists of immutable name pairs.
 */
package com.teltatec.adapters.threatmetrix.configuration;

import com.teltatec.adapters.threatmetrix.Constants;
import com.teltatec.adapters.threatmetrix.validator.ProxyConfigurationValidator;
import com.teltatec.adapters.threatmetrix.validator.TableUniqueKeyValidator;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.HttpsURLValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

public class TmxAdapterConfiguration {

    /**
     * These are created when the outer class initializes. The nested constructors are private, so
     * code outside this class cannot make other instances.
     */
    private static final AdditionalTmxAttributesTable ADDITIONAL_TMX_ATTRIBUTES_TABLE = new AdditionalTmxAttributesTable();
    private static final AdditionalLocalAttributesTable ADDITIONAL_LOCAL_ATTRIBUTES_TABLE = new AdditionalLocalAttributesTable();
    private static final OrgIdField ORG_ID_FIELD = new OrgIdField();
    private static final ApiKeyField API_KEY_FIELD = new ApiKeyField();
    private static final PolicyNameField POLICY_NAME_FIELD = new PolicyNameField();
    private static final BaseUrlField BASE_URL_FIELD = new BaseUrlField();
    private static final DeviceProfilingMethodField DEVICE_PROFILING_METHOD_FIELD = new DeviceProfilingMethodField();
    private static final DeviceProfilingSourceField DEVICE_PROFILING_SOURCE_FIELD = new DeviceProfilingSourceField();
    private static final DeviceProfilingDomainField DEVICE_PROFILING_DOMAIN_FIELD = new DeviceProfilingDomainField();
    private static final DeviceProfilingTimeoutField DEVICE_PROFILING_TIMEOUT_FIELD = new DeviceProfilingTimeoutField();
    private static final CookieNameField COOKIE_NAME_FIELD = new CookieNameField();
    private static final ServiceTypeField SERVICE_TYPE_FIELD = new ServiceTypeField();
    private static final FailureModeField FAILURE_MODE_FIELD = new FailureModeField();
    private static final SessionQueryEndpointField SESSION_QUERY_ENDPOINT_FIELD = new SessionQueryEndpointField();
    private static final UpdateApiEndpointField UPDATE_API_ENDPOINT_FIELD = new UpdateApiEndpointField();
    private static final ReadTimeoutField READ_TIMEOUT_FIELD = new ReadTimeoutField();
    private static final ConnectionTimeoutField CONNECTION_TIMEOUT_FIELD = new ConnectionTimeoutField();
    private static final ProxySettingsRadioGroupField PROXY_SETTINGS_RADIO_GROUP_FIELD = new ProxySettingsRadioGroupField();
    private static final ProxyHostField PROXY_HOST_FIELD = new ProxyHostField();
    private static final ProxyPortField PROXY_PORT_FIELD = new ProxyPortField();

    /**
     * Builds a new descriptor on each call but reuses the same static table and field instances
     * every time.
     */
    public static AdapterConfigurationGuiDescriptor makeAdapterConfigurationGuiDescription() {
        AdapterConfigurationGuiDescriptor adapterConfigurationGuiDescriptor = new AdapterConfigurationGuiDescriptor();
        adapterConfigurationGuiDescriptor.setDescription(
            "The ThreatMetrix Adapter sends device profile and transaction information " +
                "to ThreatMetrix. ThreatMetrix evaluates the security risk and returns a recommendation " +
                "to pass, review, challenge, or reject the transaction. This allows PingFederate to make " +
                "intelligent policy decisions based on risk level.");
        // Tables are added first, then the basic fields, then the advanced fields, each in the
        // order written here.
        adapterConfigurationGuiDescriptor.addTable(ADDITIONAL_TMX_ATTRIBUTES_TABLE);
        adapterConfigurationGuiDescriptor.addTable(ADDITIONAL_LOCAL_ATTRIBUTES_TABLE);
        adapterConfigurationGuiDescriptor.addField(ORG_ID_FIELD);
        adapterConfigurationGuiDescriptor.addField(API_KEY_FIELD);
        adapterConfigurationGuiDescriptor.addField(POLICY_NAME_FIELD);
        adapterConfigurationGuiDescriptor.addField(BASE_URL_FIELD);
        adapterConfigurationGuiDescriptor.addField(DEVICE_PROFILING_METHOD_FIELD);
        adapterConfigurationGuiDescriptor.addField(DEVICE_PROFILING_SOURCE_FIELD);
        // From here down, each field goes through addAdvancedField instead of addField.
        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_PROFILING_DOMAIN_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_PROFILING_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(COOKIE_NAME_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(SERVICE_TYPE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(FAILURE_MODE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(SESSION_QUERY_ENDPOINT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(UPDATE_API_ENDPOINT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(READ_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(CONNECTION_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_SETTINGS_RADIO_GROUP_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_HOST_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_PORT_FIELD);
        // This validator is attached to the descriptor as a whole rather than to any single field,
        // unlike the per-field validators added in the nested constructors.
        adapterConfigurationGuiDescriptor.addValidator(new ProxyConfigurationValidator());
        return adapterConfigurationGuiDescriptor;
    }

    /**
     * Drop-down of ThreatMetrix session-query parameters, used as the second column of the
     * additional user attributes table.
     */
    public static class TmxSessionQueryAttributeField extends SelectFieldDescriptor {
        /**
         * The static block below fills this list once, before the private constructor first hands
         * it to the superclass. Every instance shares it.
         */
        private static List<AbstractSelectionFieldDescriptor.OptionValue> OPTION_VALUES = new ArrayList<>();

        static {
            // Arrays.stream over values() keeps the enum's declaration order, so the drop-down
            // lists the options in that order.
            List<AbstractSelectionFieldDescriptor.OptionValue> allParams =
                Arrays.stream(TmxSessionQueryAttributes.values())
                    .map(TmxSessionQueryAttributes::asOptionValue)
                    .collect(Collectors.toList());
            // The select-one placeholder is added ahead of the enum options, so it is always the
            // first entry in the list.
            OPTION_VALUES.add(new AbstractSelectionFieldDescriptor.OptionValue(SELECT_ONE.getName(), SELECT_ONE.getValue()));
            OPTION_VALUES.addAll(allParams);
        }

        private TmxSessionQueryAttributeField() {
            // The label 'ThreatMetrix Attribute' is also the column name read by
            // getTmxAttributeEntry and passed to TableUniqueKeyValidator, so all three strings
            // must stay identical.
            super("ThreatMetrix Attribute", null, OPTION_VALUES);
        }
    }

    public static class IncomingAttributeNameField extends TextFieldDescriptor {
        private IncomingAttributeNameField() {
            // First column of the additional user attributes table. The required validator flags
            // any row that leaves it blank.
            super("Incoming Attribute Name", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    public static class AdditionalTmxAttributesTable extends TableDescriptor {
        /**
         * The list order fixes the column layout: incoming attribute name first, then ThreatMetrix
         * attribute. It is built when this nested class initializes, before its constructor first
         * runs.
         */
        private static final List<FieldDescriptor> ROW = Arrays.asList(
            new IncomingAttributeNameField(), new TmxSessionQueryAttributeField());

        private AdditionalTmxAttributesTable() {
            super("Additional User Attributes (optional)",
                "Optionally, you can send additional attributes to ThreatMetrix for verification. " +
                    "To populate these ThreatMetrix parameters, map them to attributes " +
                    "that are passed to this adapter instance from any source that appears earlier in your PingFederate authentication policy.",
                ROW);
            // Uniqueness is keyed on the 'ThreatMetrix Attribute' column. The table label passed
            // here repeats the one given to super and must match it.
            addValidator(new TableUniqueKeyValidator("Additional User Attributes (optional)", "ThreatMetrix Attribute"));
        }

        /**
         * Returns (incoming attribute name, ThreatMetrix attribute) pairs in row order. An empty
         * table gives an empty list.
         */
        public static List<Map.Entry<String, String>> getAdditionalTmxAttributes(Configuration configuration) {
            // Finds the table by its label text, so changing the label in the constructor without
            // changing this string would break the lookup. Example: rows [userMail | e1] and
            // [userPhone | p1] give [(userMail, e1), (userPhone, p1)].
            return configuration.getTable("Additional User Attributes (optional)").getRows().stream()
                .map(row ->
                    new AbstractMap.SimpleImmutableEntry<>(getIncomingAttribute(row), getTmxAttributeEntry(row)))
                .collect(Collectors.toList());
        }

        /**
         * Reads the drop-down column by the same label its field was created with.
         */
        private static String getTmxAttributeEntry(Row row) {
            return row.getFieldValue("ThreatMetrix Attribute");
        }

        private static String getIncomingAttribute(Row row) {
            return row.getFieldValue("Incoming Attribute Name");
        }
    }

    public static class LocalAttributeField extends TextFieldDescriptor {
        private LocalAttributeField() {
            // First column of the response mappings table: the name of the local attribute to fill
            // in. It is required on every row.
            super("Local Attribute", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    public static class TmxAttributeField extends TextFieldDescriptor {
        private TmxAttributeField() {
            // Second column: the response key text for the row. It is also required.
            super("ThreatMetrix API Attribute Mapping", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    public static class AdditionalLocalAttributesTable extends TableDescriptor {
        /**
         * Column order gives each row as local attribute, then response key.
         */
        private static final List<FieldDescriptor> ROW = Arrays.asList(
            new LocalAttributeField(), new TmxAttributeField());

        private AdditionalLocalAttributesTable() {
            super("ThreatMetrix API Response Mappings (optional)",
                "Define local attributes to include in the attribute contract, and map them to a value from the ThreatMetrix response by specifying the key of the " +
                    "attribute being mapped. Click 'Add a new row ...' to add multiple " +
                    "entries.",
                ROW);
            // Unlike the user attributes table, uniqueness here is keyed on the 'Local Attribute'
            // column, the left-hand name of each pair.
            addValidator(new TableUniqueKeyValidator("ThreatMetrix API Response Mappings (optional)", "Local Attribute"));
        }

        /**
         * Returns (local attribute, response key) pairs in row order, and an empty table gives an
         * empty list. The entries are SimpleImmutableEntry, so calling setValue on one throws
         * UnsupportedOperationException.
         */
        public static List<Map.Entry<String, String>> getAdditionalLocalAttributes(Configuration configuration) {
            return configuration.getTable("ThreatMetrix API Response Mappings (optional)").getRows().stream()
                .map(row ->
                    new AbstractMap.SimpleImmutableEntry<>(getLocalAttribute(row), getTmxResponseAttributeEntry(row)))
                .collect(Collectors.toList());
        }

        private static String getLocalAttribute(Row row) {
            return row.getFieldValue("Local Attribute");
        }

        private static String getTmxResponseAttributeEntry(Row row) {
            return row.getFieldValue("ThreatMetrix API Attribute Mapping");
        }
    }

    public static class OrgIdField extends TextFieldDescriptor {
        private OrgIdField() {
            super("Org ID", "The Organization ID assigned to you by ThreatMetrix.");
            // Required, with no default, so the field fails validation until the admin fills it
            // in.
            addValidator(new RequiredFieldValidator());
        }

        /**
         * Returns the stored text as is. The getters in this class do no trimming or conversion
         * beyond what Configuration itself does.
         */
        public static String getOrgId(Configuration configuration) {
            return configuration.getFieldValue("Org ID");
        }
    }

    public static class ApiKeyField extends TextFieldDescriptor {
        private ApiKeyField() {
            super("API Key", "The API key from ThreatMetrix.", true);
            // Required, with no default value.
            addValidator(new RequiredFieldValidator());
        }

        public static String getApiKey(Configuration configuration) {
            return configuration.getFieldValue("API Key");
        }
    }

    public static class BaseUrlField extends TextFieldDescriptor {
        private BaseUrlField() {
            super("ThreatMetrix Base URL", "The ThreatMetrix API URL. If ThreatMetrix changes this URL, enter the new URL. The default value is " +
                "'https://h-api.online-metrix.net'.");
            // The value must pass both the required check and the HTTPS URL check. The default set
            // below is the same URL quoted in the help text.
            addValidator(new RequiredFieldValidator());
            addValidator(new HttpsURLValidator());
            setDefaultValue("https://h-api.online-metrix.net");
        }

        public static String getBaseUrl(Configuration configuration) {
            return configuration.getFieldValue("ThreatMetrix Base URL");
        }
    }

    public static class PolicyNameField extends TextFieldDescriptor {
        private PolicyNameField() {
            super("Policy Name", "The name of the policy to use when requesting a review status. The default value is 'default'.");
            addValidator(new RequiredFieldValidator());
            // The default equals the 'default' named in the help text, so a new configuration
            // passes the required check without admin input.
            setDefaultValue("default");
        }

        public static String getPolicyName(Configuration configuration) {
            return configuration.getFieldValue("Policy Name");
        }
    }

    public static class DeviceProfilingMethodField extends RadioGroupFieldDescriptor {
        /**
         * The stored value is one of these two strings, exactly as written. The default below must
         * match one of them, so renaming an option also means changing the default and any code
         * that compares against the text.
         */
        private static final String[] OPTION_VALUES = {"Captured by this adapter", "Captured by a previous adapter"};

        private DeviceProfilingMethodField() {
            super("Device Profiling Method", "Determines how the adapter handles session IDs and device profiling.", OPTION_VALUES);
            setDefaultValue("Captured by this adapter");
        }

        public static String getDeviceProfilingMethod(Configuration configuration) {
            return configuration.getFieldValue("Device Profiling Method");
        }
    }

    public static class DeviceProfilingSourceField extends RadioGroupFieldDescriptor {
        /**
         * The help text ties this choice to the 'Captured by this adapter' method, but nothing in
         * this class enforces that link. Both fields are always saved.
         */
        private static final String[] OPTION_VALUES = {"ThreatMetrix Web", "ThreatMetrix SDK"};

        private DeviceProfilingSourceField() {
            super("Device Profiling Script Source",
                "Determines the script used to create the device profile. Only applies if 'Device Profiling Method' is 'Captured by this adapter'.",
                OPTION_VALUES);
            setDefaultValue("ThreatMetrix Web");
        }

        public static String getDeviceProfilingSource(Configuration configuration) {
            return configuration.getFieldValue("Device Profiling Script Source");
        }
    }

    public static class DeviceProfilingDomainField extends TextFieldDescriptor {
        private DeviceProfilingDomainField() {
            super("Device Profiling Domain", "The domain used for device profiling. Applies when 'Device Profiling Method' is set to 'Captured by this " +
                "adapter'." +
                " The default value is 'h.online-metrix.net'.");
            addValidator(new RequiredFieldValidator());
            // Required, with a default, so it passes validation even when unused under the other
            // profiling method.
            setDefaultValue("h.online-metrix.net");
        }

        public static String getDeviceProfilingDomain(Configuration configuration) {
            return configuration.getFieldValue("Device Profiling Domain");
        }
    }

    public static class DeviceProfilingTimeoutField extends TextFieldDescriptor {
        private DeviceProfilingTimeoutField() {
            super("Device Profiling Timeout", "The amount of time in milliseconds that PingFederate " +
                "waits for the ThreatMetrix scripts to collect device details. Applies only when 'Device Profiling Method' is set to 'Captured by a previous " +
                "adapter'. The minimum value is '3000'. The default value is '5000'.");
            addValidator(new RequiredFieldValidator());
            // The lower bound comes from parsing Constants.MINIMUM_PROFILING_TIMEOUT, so that
            // constant must hold integer text. A parse failure would throw while this class
            // initializes. The upper bound is the largest int.
            addValidator(new IntegerValidator(Integer.parseInt(Constants.MINIMUM_PROFILING_TIMEOUT), Integer.MAX_VALUE));
            // The default also comes from Constants and should fall inside the range checked
            // above.
            setDefaultValue(Constants.DEFAULT_DEVICE_PROFILING_TIMEOUT);
        }

        public static int getDeviceProfilingTimeout(Configuration configuration) {
            // getIntFieldValue converts the stored text. The integer validator keeps non-numeric
            // text out when the configuration is saved.
            return configuration.getIntFieldValue("Device Profiling Timeout");
        }
    }

    public static class CookieNameField extends TextFieldDescriptor {
        private CookieNameField() {
            super("Cookie Name", "The name of the cookie that contains the device profile. Applies only when 'Device Profiling Method' is set " +
                "to 'Captured by a previous adapter'. The default value is 'tmxSessionID'.");
            addValidator(new RequiredFieldValidator());
            // Free text with a default, checked only for presence.
            setDefaultValue("tmxSessionID");
        }

        public static String getCookieName(Configuration configuration) {
            return configuration.getFieldValue("Cookie Name");
        }
    }

    public static class ServiceTypeField extends TextFieldDescriptor {
        private ServiceTypeField() {
            super("Service Type", "Determines the attributes and sign-on event data that ThreatMetrix provides in the response. The default value is " +
                "'session-policy'.");
            addValidator(new RequiredFieldValidator());
            // Not restricted to a fixed list. Any non-blank text passes.
            setDefaultValue("session-policy");
        }

        public static String getServiceType(Configuration configuration) {
            return configuration.getFieldValue("Service Type");
        }
    }

    public static class FailureModeField extends RadioGroupFieldDescriptor {
        /**
         * Three status strings. getFailureMode returns the chosen one exactly as written, so
         * callers must compare against these literals.
         */
        private static final String[] OPTION_VALUES = {"Pass", "Review", "Reject"};

        private FailureModeField() {
            super("Failure Mode", "When ThreatMetrix is unavailable or an error occurs, such as an unknown session, this setting " +
                "determines the default review status.", OPTION_VALUES);
            // 'Review' is one of the options above. The default must match an option's text
            // exactly.
            setDefaultValue("Review");
        }

        public static String getFailureMode(Configuration configuration) {
            return configuration.getFieldValue("Failure Mode");
        }
    }

    public static class SessionQueryEndpointField extends TextFieldDescriptor {
        private SessionQueryEndpointField() {
            super("Session Query API Endpoint", "The ThreatMetrix Session Query API endpoint. If ThreatMetrix changes this endpoint, " +
                "enter the new endpoint. The default value is '/api/session-query'.");
            addValidator(new RequiredFieldValidator());
            // The default is a path starting with '/', unlike the full HTTPS URL in the base URL
            // field.
            setDefaultValue("/api/session-query");
        }

        public static String getSessionQueryEndpoint(Configuration configuration) {
            return configuration.getFieldValue("Session Query API Endpoint");
        }
    }

    public static class UpdateApiEndpointField extends TextFieldDescriptor {
        private UpdateApiEndpointField() {
            super("Update API Endpoint", "The ThreatMetrix Update API endpoint. If ThreatMetrix changes this endpoint, " +
                "enter the new endpoint. The default value is '/api/update'.");
            addValidator(new RequiredFieldValidator());
            // Like the session query endpoint, this is required free text whose default path
            // starts with '/'.
            setDefaultValue("/api/update");
        }

        public static String getUpdateApiEndpoint(Configuration configuration) {
            return configuration.getFieldValue("Update API Endpoint");
        }
    }

    public static class ReadTimeoutField extends TextFieldDescriptor {
        private ReadTimeoutField() {
            super("API Request Timeout", "The amount of time in milliseconds that PingFederate waits for the ThreatMetrix APIs " +
                "to respond to requests. A value of 0 disables the timeout. A negative value uses the PingFederate system defaults. " +
                "The default value is '2000'.");
            addValidator(new RequiredFieldValidator());
            // No bounds are given, so zero and negative integers pass, and the help text gives
            // those values their own meaning.
            addValidator(new IntegerValidator());
            setDefaultValue(Constants.DEFAULT_READ_TIMEOUT_IN_MILLIS);
        }

        public static int getReadTimeout(Configuration configuration) {
            // The returned int may be zero or negative, so callers must handle those cases rather
            // than assume a positive timeout.
            return configuration.getIntFieldValue("API Request Timeout");
        }
    }

    public static class ConnectionTimeoutField extends TextFieldDescriptor {
        private ConnectionTimeoutField() {
            super("Connection Timeout", "The amount of time in milliseconds that PingFederate allows to establish a connection with " +
                "the ThreatMetrix APIs. A value of 0 disables the timeout. A negative value uses the PingFederate system defaults. " +
                "The default value is '2000'.");
            addValidator(new RequiredFieldValidator());
            // The same unbounded integer check as the API request timeout, so zero and negatives
            // are accepted here too.
            addValidator(new IntegerValidator());
            setDefaultValue(Constants.DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS);
        }

        public static int getConnectionTimeout(Configuration configuration) {
            return configuration.getIntFieldValue("Connection Timeout");
        }
    }

    public static class ProxySettingsRadioGroupField extends RadioGroupFieldDescriptor {
        /**
         * Default 'System Defaults'. The two custom proxy fields below only matter, per their help
         * text, when 'Custom' is chosen.
         */
        private static final String[] OPTION_VALUES = {"No Proxy", "System Defaults", "Custom"};

        private ProxySettingsRadioGroupField() {
            super("Proxy Settings",
                "Defines proxy settings for outbound HTTP requests. The default value is 'System Defaults'.",
                OPTION_VALUES);
            setDefaultValue("System Defaults");
        }

        public static String getProxySettings(Configuration configuration) {
            return configuration.getFieldValue("Proxy Settings");
        }
    }

    public static class ProxyHostField extends TextFieldDescriptor {
        private ProxyHostField() {
            // No validators, so this field accepts a blank host. Any need for a host when 'Custom'
            // is chosen is left to checks outside this field.
            super("Custom Proxy Host", "The proxy server hostname to use when 'Proxy Settings' is set to 'Custom'. This field is blank by default.");
        }

        public static String getProxyHost(Configuration configuration) {
            return configuration.getFieldValue("Custom Proxy Host");
        }
    }

    public static class ProxyPortField extends TextFieldDescriptor {
        private ProxyPortField() {
            super("Custom Proxy Port", "The proxy server port to use when 'Proxy Settings' is set to 'Custom'. This field is blank by default.");
            // The range 1 to 65535 covers the valid TCP port numbers. With no required validator,
            // this field on its own allows a blank port.
            addValidator(new IntegerValidator(1, 65535), true);
        }

        public static int getProxyPort(Configuration configuration) {
            return configuration.getIntFieldValue("Custom Proxy Port");
        }
    }
}
