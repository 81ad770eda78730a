/*
 * Collects the adapter's string constants in one place: keys for the device-profiling page,
 * default configuration values, labels and help text for configuration fields and tables, and the
 * parameter names and fixed values used with the ThreatMetrix API. Every member is a public static
 * final String built from literals or from other constants here. Each is therefore a compile-time
 * constant that Java inlines into any class that reads it, so a changed value only takes effect
 * once those classes are rebuilt. Numeric defaults are kept as text and spliced into the matching
 * help text, so a default and its description change together.
 */
package com.teltatec.adapters.threatmetrix;

public class Constants {
    public static final String THREATMETRIX_ADAPTER_DESCRIPTION = "The ThreatMetrix Adapter sends device profile "
            + "and transaction information to ThreatMetrix. ThreatMetrix evaluates the security risk and returns a recommendation "
            + "to pass, review, challenge, or reject the transaction. This allows PingFederate to make intelligent policy decisions "
            + "based on risk level.";
    /**
     * Holds only a base name, with no locale suffix or file extension.
     */
    public static final String RESOURCE_BUNDLE_BASE_NAME = "threatmetrix-messages";
    public static final String LANGUAGE_PACK_MESSAGES = "languagePackMessages";

    /**
     * Dotted name, separate in both role and text from the page key SESSION_ID ("sessionId") and
     * the cookie default DEFAULT_COOKIE_NAME ("tmxSessionID").
     */
    public static final String PF_TMX_SESSION_ID = "pf.tmx.sessionId";

    // UI Keys
    public static final String TMX_ADAPTER_TEMPLATE = "threatmetrix.adapter.template.html";
    /**
     * Page keys in camelCase; ACTION has the same text as TMX_PARAM_ACTION, but the two are
     * separate constants, so editing one leaves the other as it is.
     */
    public static final String ACTION = "action";
    public static final String SESSION_ID_NAME = "sessionIdName";
    public static final String SESSION_ID_VALUE = "sessionIdValue";
    public static final String DEVICE_PROFILING_TIMEOUT = "deviceProfilingTimeout";
    public static final String DEVICE_PROFILING_SOURCE = "deviceProfilingSource";
    public static final String DEVICE_PROFILING_WEB_NAME = "deviceProfilingWeb";
    public static final String DEVICE_PROFILING_SCRIPT_URL = "deviceProfilingScriptUrl";
    /**
     * PROFILING_DOMAIN, ORG_ID and SESSION_ID match the ${...} placeholder names in
     * DEVICE_PROFILING_SCRIPT_TEMPLATE, so renaming one of them without the template leaves a
     * placeholder unmatched.
     */
    public static final String PROFILING_DOMAIN = "profilingDomain";
    public static final String ORG_ID = "orgId";
    public static final String SESSION_ID = "sessionId";
    public static final String DEVICE_PROFILING_SCRIPT_TEMPLATE = "https://${profilingDomain}/fp/tags.js?org_id=${orgId}&session_id=${sessionId}";

    // Default Config Values
    public static final String DEFAULT_POLICY_NAME = "default";
    public static final String DEFAULT_DEVICE_PROFILING_DOMAIN = "h.online-metrix.net";
    public static final String DEFAULT_BASE_URL = "https://h-api.online-metrix.net";
    public static final String DEFAULT_COOKIE_NAME = "tmxSessionID";
    /**
     * Milliseconds held as text, so any code that needs a number must parse it. The value 5000 is
     * above MINIMUM_PROFILING_TIMEOUT, 3000.
     */
    public static final String DEFAULT_DEVICE_PROFILING_TIMEOUT = "5000";
    public static final String DEFAULT_SERVICE_TYPE = "session-policy";
    public static final String DEFAULT_SESSION_QUERY_ENDPOINT = "/api/session-query";
    public static final String DEFAULT_UPDATE_API_ENDPOINT = "/api/update";
    /**
     * Read and connection defaults are both 2000 milliseconds as text; their help texts quote
     * them.
     */
    public static final String DEFAULT_READ_TIMEOUT_IN_MILLIS = "2000";
    public static final String DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS = "2000";

    // Core attributes
    public static final String TMX_ATTRIBUTE_FIELD = "ThreatMetrix Attribute";
    /**
     * Column headers for the core attribute table.
     */
    public static final String INCOMING_ATTRIBUTE_NAME_FIELD = "Incoming Attribute Name";

    // Additional TMX attributes
    public static final String ADDITIONAL_TMX_ATTRIBUTES_TABLE = "Additional User Attributes (optional)";
    public static final String ADDITIONAL_TMX_ATTRIBUTES_TABLE_DESC = "Optionally, you can send additional attributes to ThreatMetrix for verification. "
            + "To populate these ThreatMetrix parameters, map them to attributes that are passed to "
            + "this adapter instance from any source that appears earlier in your PingFederate authentication policy.";

    // Additional attributes from TMX
    public static final String LOCAL_ATTRIBUTE_FIELD = "Local Attribute";
    /**
     * Label pair for the response mapping table: a local attribute name and the response key it
     * takes its value from.
     */
    public static final String TMX_RESPONSE_ATTRIBUTE_FIELD = "ThreatMetrix API Attribute Mapping";
    public static final String ADDITIONAL_LOCAL_ATTRIBUTES_TABLE = "ThreatMetrix API Response Mappings (optional)";
    public static final String ADDITIONAL_LOCAL_ATTRIBUTES_TABLE_DESC = "Define local attributes to include in the attribute contract, "
            + "and map them to a value from the ThreatMetrix response by specifying "
            + "the key of the attribute being mapped. Click 'Add a new row ...' to add multiple entries.";

    // Config field names
    public static final String ORG_ID_FIELD = "Org ID";
    /**
     * Label and help text pairs follow: each *_FIELD names a setting and its *_DESC gives the text
     * shown with it.
     */
    public static final String ORG_ID_FIELD_DESC = "The Organization ID assigned to you by ThreatMetrix.";

    public static final String API_KEY_FIELD = "API Key";
    public static final String API_KEY_FIELD_DESC = "The API key from ThreatMetrix.";

    public static final String POLICY_NAME_FIELD = "Policy Name";
    /**
     * Assembled at compile time. With DEFAULT_POLICY_NAME it ends "The default value is
     * 'default'."
     */
    public static final String POLICY_NAME_DESC = "The name of the policy to use when requesting a review status. The default value is " + "'" + DEFAULT_POLICY_NAME + "'.";

    public static final String BASE_URL_FIELD = "ThreatMetrix Base URL";
    public static final String BASE_URL_FIELD_DESC =
            "The ThreatMetrix API URL. If ThreatMetrix changes this URL, enter the new URL. The default value is "
                    + "'"+DEFAULT_BASE_URL+"'.";
    /**
     * Option labels for DEVICE_PROFILING_METHOD_FIELD. The source, domain, timeout and cookie help
     * texts quote 'Device Profiling Method' and these labels as literal text rather than through
     * the constants. Renaming a label here therefore does not update those texts.
     */
    public static final String DEVICE_PROFILING_METHOD_PREVIOUS_ADPT = "Captured by a previous adapter";
    public static final String DEVICE_PROFILING_METHOD_THIS_ADPT = "Captured by this adapter";
    public static final String DEVICE_PROFILING_METHOD_FIELD = "Device Profiling Method";
    public static final String DEVICE_PROFILING_METHOD_FIELD_DESC = "Determines how the adapter handles session IDs and device profiling.";

    /**
     * Option labels for DEVICE_PROFILING_SOURCE_FIELD.
     */
    public static final String DEVICE_PROFILING_SOURCE_TMX_WEB = "ThreatMetrix Web";
    public static final String DEVICE_PROFILING_SOURCE_TMX_SDK = "ThreatMetrix SDK";
    public static final String DEVICE_PROFILING_SOURCE_FIELD = "Device Profiling Script Source";
    public static final String DEVICE_PROFILING_SOURCE_FIELD_DESC =
            "Determines the script used to create the device profile. "
                    + "Only applies if 'Device Profiling Method' is 'Captured by this adapter'.";

    public static final String DEVICE_PROFILING_DOMAIN_FIELD = "Device Profiling Domain";
    public static final String DEVICE_PROFILING_DOMAIN_FIELD_DESC =
            "The domain used for device profiling. Applies when "
                    + "'Device Profiling Method' is set to 'Captured by this adapter'. The default value is "
                    + "'" + DEFAULT_DEVICE_PROFILING_DOMAIN + "'.";

    public static final String DEVICE_PROFILING_TIMEOUT_FIELD = "Device Profiling Timeout";
    /**
     * Kept as text like the defaults, and quoted in the timeout help text.
     */
    public static final String MINIMUM_PROFILING_TIMEOUT = "3000";
    /**
     * Concatenation yields "...The minimum value is '3000'. The default value is '5000'."
     */
    public static final String DEVICE_PROFILING_TIMEOUT_FIELD_DESC =
            "The amount of time in milliseconds that PingFederate waits for the ThreatMetrix "
                    + "scripts to collect device details. Applies only when "
                    + "'Device Profiling Method' is set to 'Captured by a previous adapter'. The minimum value is "
                    + "'" + MINIMUM_PROFILING_TIMEOUT + "'. The default value is "
                    + "'" + DEFAULT_DEVICE_PROFILING_TIMEOUT + "'.";
    public static final String COOKIE_NAME_FIELD = "Cookie Name";

    /**
     * With the default it ends "The default value is 'tmxSessionID'."
     */
    public static final String COOKIE_NAME_FIELD_DESC =
            "The name of the cookie that contains the device profile. Applies only when "
                    + "'Device Profiling Method' is set to 'Captured by a previous adapter'. The default value is "
                    + "'" + DEFAULT_COOKIE_NAME + "'.";

    public static final String SERVICE_TYPE_FIELD = "Service Type";
    public static final String SERVICE_TYPE_FIELD_DESC = "Determines the attributes and sign-on event data that ThreatMetrix provides in the response."
            + " The default value is " + "'" + DEFAULT_SERVICE_TYPE + "'.";

    public static final String FAILURE_MODE_FIELD = "Failure Mode";
    /**
     * Options for FAILURE_MODE_FIELD; unlike most fields, its help text quotes no default.
     */
    public static final String FAILURE_MODE_PASS = "Pass";
    public static final String FAILURE_MODE_REVIEW = "Review";
    public static final String FAILURE_MODE_REJECT = "Reject";
    public static final String FAILURE_MODE_FIELD_DESC =
            "When ThreatMetrix is unavailable or an error occurs, such as an unknown "
                    + "session, this setting determines the default review status.";

    public static final String SESSION_QUERY_ENDPOINT_FIELD = "Session Query API Endpoint";
    /**
     * Each endpoint help text embeds its own default path, '/api/session-query' here and
     * '/api/update' below.
     */
    public static final String SESSION_QUERY_ENDPOINT_FIELD_DESC = "The ThreatMetrix Session Query API endpoint. If ThreatMetrix changes this endpoint, enter the "
            + "new endpoint. The default value is " + "'" + DEFAULT_SESSION_QUERY_ENDPOINT + "'.";

    public static final String UPDATE_API_ENDPOINT_FIELD = "Update API Endpoint";
    public static final String UPDATE_API_ENDPOINT_FIELD_DESC = "The ThreatMetrix Update API endpoint. If ThreatMetrix changes this endpoint, enter the new "
            + "endpoint. The default value is " + "'" + DEFAULT_UPDATE_API_ENDPOINT + "'.";

    public static final String READ_TIMEOUT_FIELD = "API Request Timeout";
    /**
     * The rules for 0 and negative values appear only in this help text, followed by the quoted
     * default '2000'.
     */
    public static final String READ_TIMEOUT_FIELD_DESC = "The amount of time in milliseconds that PingFederate waits for the "
            + "ThreatMetrix APIs to respond to requests."
            + " A value of 0 disables the timeout. A negative value uses the PingFederate system defaults. The default value is "
            + "'" + DEFAULT_READ_TIMEOUT_IN_MILLIS + "'.";

    public static final String CONNECTION_TIMEOUT_FIELD = "Connection Timeout";
    public static final String CONNECTION_TIMEOUT_FIELD_DESC = "The amount of time in milliseconds that PingFederate allows to establish a "
            + "connection with the ThreatMetrix APIs. A value of 0 disables the timeout. "
            + "A negative value uses the PingFederate system defaults. The default value is "
            + "'" + DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS + "'.";

    public static final String PROXY_SETTINGS_FIELD = "Proxy Settings";
    public static final String PROXY_SETTINGS_NO_PROXY = "No Proxy";
    public static final String PROXY_SETTINGS_SYSTEM_DEFAULTS = "System Defaults";
    public static final String PROXY_SETTINGS_CUSTOM = "Custom";
    /**
     * PROXY_SETTINGS_SYSTEM_DEFAULTS is quoted as the default. The host and port help texts below
     * build their quotes from PROXY_SETTINGS_FIELD and PROXY_SETTINGS_CUSTOM, so those texts
     * follow any renaming of the two constants.
     */
    public static final String PROXY_SETTINGS_FIELD_DESC = "Defines proxy settings for outbound HTTP requests. The default value is "
            + "'" + PROXY_SETTINGS_SYSTEM_DEFAULTS + "'.";

    public static final String PROXY_HOST_FIELD = "Custom Proxy Host";
    public static final String PROXY_HOST_FIELD_DESC = "The proxy server hostname to use when "
            + "'" + PROXY_SETTINGS_FIELD + "'" + " is set to "
            + "'" + PROXY_SETTINGS_CUSTOM + "'" + ". This field is blank by default.";

    public static final String PROXY_PORT_FIELD = "Custom Proxy Port";
    /**
     * Produces "The proxy server port to use when 'Proxy Settings' is set to 'Custom'. This field
     * is blank by default."
     */
    public static final String PROXY_PORT_FIELD_DESC = "The proxy server port to use when "
            + "'" + PROXY_SETTINGS_FIELD + "'" + " is set to "
            + "'" + PROXY_SETTINGS_CUSTOM + "'" + ". This field is blank by default.";

    // TMX Parameter Names
    public static final String TMX_PARAM_ORG_ID = "org_id";
    /**
     * Parameter names in the API's snake_case form, distinct from the camelCase page keys above;
     * only action is shared in text with a page key.
     */
    public static final String TMX_PARAM_API_KEY = "api_key";
    public static final String TMX_PARAM_SESSION_ID = "session_id";
    public static final String TMX_PARAM_SERVICE_TYPE = "service_type";
    public static final String TMX_PARAM_EVENT_TYPE = "event_type";
    public static final String TMX_PARAM_POLICY = "policy";
    public static final String TMX_PARAM_INPUT_IP_ADDRESS = "input_ip_address";
    public static final String TMX_PARAM_REVIEW_STATUS = "review_status";
    public static final String TMX_PARAM_REQUEST_ID = "request_id";
    public static final String TMX_PARAM_ACTION = "action";
    public static final String TMX_PARAM_EVENT_TAG = "event_tag";
    public static final String TMX_PARAM_TAG_CONTEXT = "tag_context";
    /**
     * Names for request outcome fields, separate from the fixed values further down.
     */
    public static final String TMX_PARAM_REQUEST_RESULT= "request_result";
    public static final String TMX_PARAM_ERROR_DETAIL = "error_detail";

    public static final String TMX_PARAM_APPLICATION_NAME = "application_name";
    /**
     * Like the other names, this is a key, not a value; TMX_YES below is a value.
     */
    public static final String TMX_PARAM_UNKNOWN_SESSION = "unknown_session";

    /**
     * Fixed values rather than parameter names. All are lowercase literals, so an equals
     * comparison against them is case-sensitive: "Yes" would not match TMX_YES.
     */
    public static final String TMX_LOGIN_EVENT = "login";
    public static final String TMX_UPDATE_ACTION = "update_event_tag";
    public static final String TMX_TAG_MFA = "_a_otps";
    public static final String TMX_SUCCESS = "success";
    /**
     * Two event values with a shared challenge_ prefix, differing only in the suffix.
     */
    public static final String TMX_CHALLENGE_INIT = "challenge_init";
    public static final String TMX_CHALLENGE_PASS = "challenge_pass";
    public static final String TMX_YES = "yes";
}
