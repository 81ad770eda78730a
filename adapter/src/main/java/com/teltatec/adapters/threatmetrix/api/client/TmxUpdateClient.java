/*
 * Sends an event-tag update for an earlier request as a URL-encoded form POST and wraps the text
 * reply in a TmxResponse. A Builder collects the HTTP client, credentials, base URL and endpoint,
 * and build refuses to construct the client unless all of them are set and non-blank. The target
 * URL is fixed in the constructor. Each update call then posts the stored credentials, the given
 * request id and tag, and fixed action and tag-context values through the inherited doRequest.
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

public class TmxUpdateClient extends ApiClient
{
    private String orgId;
    private String apiKey;
    private String tmxBaseUrl;
    private String endpoint;
    /**
     * Base URL and endpoint are joined with no separator, so "h/" plus "q" gives "h/q".
     */
    private String updateApiUrl;

    private TmxUpdateClient(TmxUpdateClient.Builder builder) {
        super(builder.closeableHttpClient);
        this.orgId = builder.orgId;
        this.apiKey = builder.apiKey;
        this.tmxBaseUrl = builder.tmxBaseUrl;
        this.endpoint = builder.endpoint;
        this.updateApiUrl = tmxBaseUrl + endpoint;
    }

    public TmxResponse update(String requestId, String eventTag)
            throws ApiException {

        HttpPost httpPost = new HttpPost(updateApiUrl);

        // Each key is set once and none comes from the caller, so no field can replace another;
        // the field order follows HashMap hashing.
        Map<String, String> params = new HashMap<>();

        params.put("org_id", orgId);
        params.put("api_key", apiKey);
        params.put("request_id", requestId);
        params.put("action", "update_event_tag");
        params.put("event_tag", eventTag);
        params.put("tag_context", "_a_otps");

        List<NameValuePair> urlParameters = params.entrySet().stream()
                .map(p -> new BasicNameValuePair(p.getKey(), p.getValue()))
                .collect(Collectors.toList());

        httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));

        // Set Content-Type as 'application/x-www-form-urlencoded' specifically
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");

        // ApiException escapes on a send failure, a non-200 status or an unreadable body, so no
        // TmxResponse is built in those cases.
        String response = doRequest(httpPost);

        return new TmxResponse(response);
    }

    /**
     * Setters only store values and return the builder for chaining; missing or blank values only
     * show up when build runs.
     */
    public static class Builder {
        private CloseableHttpClient closeableHttpClient;
        private String orgId;
        private String apiKey;
        private String tmxBaseUrl;
        private String endpoint;

        public TmxUpdateClient.Builder setCloseableHttpClient(CloseableHttpClient closeableHttpClient) {
            this.closeableHttpClient = closeableHttpClient;
            return this;
        }

        public TmxUpdateClient.Builder setOrgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        public TmxUpdateClient.Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public TmxUpdateClient.Builder setTmxBaseUrl(String tmxBaseUrl) {
            this.tmxBaseUrl = tmxBaseUrl;
            return this;
        }

        public TmxUpdateClient.Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public TmxUpdateClient build() {
            // Same all-or-nothing check as the session query builder, without service type and
            // policy, which this client never sends.
            if (closeableHttpClient == null ||
                    StringUtils.isBlank(orgId) ||
                    StringUtils.isBlank(apiKey) ||
                    StringUtils.isBlank(tmxBaseUrl) ||
                    StringUtils.isBlank(endpoint)) {
                throw new IllegalArgumentException("All fields are required to be non null/blank for an instance of " + getClass().getSimpleName());
            }
            return new TmxUpdateClient(this);
        }
    }
}
