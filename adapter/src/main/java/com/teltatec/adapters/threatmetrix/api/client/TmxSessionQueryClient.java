/*
 * Sends a login-event session query as a URL-encoded form POST and wraps the text reply in a
 * TmxResponse. A Builder collects the HTTP client, credentials, service type, policy, base URL and
 * endpoint, and build refuses to construct the client unless every one of them is set and
 * non-blank. The constructor fixes the target URL once. Each analyze call then builds a fresh form
 * from the stored settings plus the per-call session, IP, application and user attributes, and
 * passes it to the inherited doRequest.
 */
package com.teltatec.adapters.threatmetrix.api.client;

import com.teltatec.adapters.threatmetrix.api.model.TmxResponse;
import com.teltatec.adapters.threatmetrix.exception.ApiException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.shaded.threatmetrix.apache.commons.lang3.StringUtils;
import org.shaded.threatmetrix.apache.hc.client5.http.classic.methods.HttpPost;
import org.shaded.threatmetrix.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.shaded.threatmetrix.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.shaded.threatmetrix.apache.hc.core5.http.NameValuePair;
import org.shaded.threatmetrix.apache.hc.core5.http.message.BasicNameValuePair;

public class TmxSessionQueryClient extends ApiClient
{
    private String orgId;
    private String apiKey;
    private String serviceType;
    private String policy;
    private String tmxBaseUrl;
    private String endpoint;
    /**
     * The two values are joined as plain text with no separator, so a base of "h/" and an endpoint
     * of "q" give "h/q"; any slash between them must already be in one of the two values.
     */
    private String sessionQueryUrl;

    private TmxSessionQueryClient(TmxSessionQueryClient.Builder builder) {
        super(builder.closeableHttpClient);
        this.orgId = builder.orgId;
        this.apiKey = builder.apiKey;
        this.serviceType = builder.serviceType;
        this.policy = builder.policy;
        this.tmxBaseUrl = builder.tmxBaseUrl;
        this.endpoint = builder.endpoint;
        this.sessionQueryUrl = tmxBaseUrl + endpoint;
    }

    public TmxResponse analyze(String sessionId, String ipAddress, String applicationId, Map<String, String> userAttributes)
            throws ApiException {

        HttpPost httpPost = new HttpPost(sessionQueryUrl);

        // This is a HashMap, so the form fields follow hash order rather than the order of the put
        // calls below.
        Map<String, String> params = new HashMap<>();

        params.put("org_id", orgId);
        params.put("api_key", apiKey);
        params.put("session_id", sessionId);
        params.put("service_type", serviceType);
        params.put("event_type", "login");
        params.put("policy", policy);
        params.put("application_name", applicationId);
        params.put("input_ip_address", ipAddress);
        // User attributes are added last, so one with the same key as a fixed field, such as
        // "policy", replaces that field's value; a null map throws NullPointerException here.
        params.putAll(userAttributes);

        List<NameValuePair> urlParameters = params.entrySet().stream()
                .map(p -> new BasicNameValuePair(p.getKey(), p.getValue()))
                .collect(Collectors.toList());

        httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));

        // Set Content-Type as 'application/x-www-form-urlencoded' specifically
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");

        // Throws ApiException if the request cannot be sent, the status is not 200, or the body
        // cannot be read as UTF-8 text, so the reply is only parsed after a 200.
        String response = doRequest(httpPost);
        return new TmxResponse(response);
    }

    /**
     * Setters only store values and return the builder for chaining; nothing is checked until
     * build.
     */
    public static class Builder {
        private CloseableHttpClient closeableHttpClient;
        private String orgId;
        private String apiKey;
        private String serviceType;
        private String policy;
        private String tmxBaseUrl;
        private String endpoint;

        public TmxSessionQueryClient.Builder setCloseableHttpClient(CloseableHttpClient closeableHttpClient) {
            this.closeableHttpClient = closeableHttpClient;
            return this;
        }

        public TmxSessionQueryClient.Builder setOrgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        public TmxSessionQueryClient.Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public TmxSessionQueryClient.Builder setServiceType(String serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public TmxSessionQueryClient.Builder setPolicy(String policy) {
            this.policy = policy;
            return this;
        }

        public TmxSessionQueryClient.Builder setTmxBaseUrl(String tmxBaseUrl) {
            this.tmxBaseUrl = tmxBaseUrl;
            return this;
        }

        public TmxSessionQueryClient.Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public TmxSessionQueryClient build() {
            // A whitespace-only string counts as blank, so " " is rejected just like null or
            // empty.
            if (closeableHttpClient == null ||
                    StringUtils.isBlank(orgId) ||
                    StringUtils.isBlank(apiKey) ||
                    StringUtils.isBlank(serviceType) ||
                    StringUtils.isBlank(policy) ||
                    StringUtils.isBlank(tmxBaseUrl) ||
                    StringUtils.isBlank(endpoint)) {
                throw new IllegalArgumentException("All fields are required to be non null/blank for an instance of " + getClass().getSimpleName());
            }
            return new TmxSessionQueryClient(this);
        }
    }
}
