/*
 * Calls TmxSessionQueryClient.analyze in two failure cases. In the first, no server listens on the
 * port; in the second, the shared ThreatMetrix server answers 404 for a missing endpoint. The
 * first must give error code 002, and the second code 003 with the status in the message. The 404
 * case is repeated under a time limit.
 */
package com.teltatec.adapters.threatmetrix.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltatec.adapters.threatmetrix.SignInHarness;
import com.teltatec.adapters.threatmetrix.exception.ApiException;
import com.teltatec.adapters.threatmetrix.util.HttpClientBuilder;

import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ApiClientTest {
    @Test
    void reportsConnectionFailureAndBadStatusWithTheirCodes() throws Exception {
        int closedPort = SignInHarness.closedPort();
        ApiException cantConnect = assertThrows(ApiException.class,
                () -> client("https://localhost:" + closedPort, "/api/session-query").analyze("s1", "127.0.0.1", "", Map.of()));
        assertEquals("002", cantConnect.getErrorCode());

        // More bad replies than the connection pool holds per route: each must release its connection.
        TmxSessionQueryClient missing = client("https://localhost:" + SignInHarness.TMX.getPort(), "/api/missing");
        for (int i = 0; i < 6; i++) {
            // assertTimeoutPreemptively turns a wait for a free pooled connection into a failure
            // after 5 seconds, instead of blocking the test run.
            ApiException badStatus = assertTimeoutPreemptively(Duration.ofSeconds(5),
                    () -> assertThrows(ApiException.class, () -> missing.analyze("s1", "127.0.0.1", "", Map.of())));
            assertEquals("003", badStatus.getErrorCode());
            // The message carries the HTTP status as "returned 404"; the supplier prints the
            // message if the check fails.
            assertTrue(badStatus.getMessage().contains("returned 404"), badStatus::getMessage);
        }
    }

    private static TmxSessionQueryClient client(String baseUrl, String endpoint) {
        // Read and connect timeouts of 2000 ms with no proxy. The org, key and policy match those
        // the shared server was started with, so only the URL decides the outcome.
        return new TmxSessionQueryClient.Builder()
                .setCloseableHttpClient(new HttpClientBuilder().setReadTimeout(2000).setConnectionTimeout(2000)
                        .setProxySettings("No Proxy").build())
                .setOrgId("test-org").setApiKey("test-key").setServiceType("session-policy").setPolicy("default")
                .setTmxBaseUrl(baseUrl).setEndpoint(endpoint).build();
    }
}
