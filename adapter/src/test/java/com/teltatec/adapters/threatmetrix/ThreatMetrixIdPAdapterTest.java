/*
 * Runs the adapter end to end through SignInHarness. The tests cover its descriptor, the profiling
 * page for the web script and for the SDK, form sign-in, the session ID cookie, and the JSON
 * authentication API. They also check the Failure Mode fallback when ThreatMetrix cannot answer,
 * including a read timeout, and a review result that opens and passes a challenge once. All tests
 * share one ThreatMetrix server and therefore its list of recorded updates.
 */
package com.teltatec.adapters.threatmetrix;

import static com.teltatec.adapters.threatmetrix.SignInHarness.JSON;
import static com.teltatec.adapters.threatmetrix.SignInHarness.TMX;
import static com.teltatec.adapters.threatmetrix.SignInHarness.TMX_HOST;
import static com.teltatec.adapters.threatmetrix.SignInHarness.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.teltatec.adapters.threatmetrix.authnApi.TmxAdapterAuthnApiSupport;
import com.teltatec.adapters.threatmetrix.util.SessionStateSupportWrapper;

import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.state.SessionStateSupport;
import org.sourceid.util.log.AttributeMap;

import standin.host.AdminConsole;
import standin.host.HostStandIn;

class ThreatMetrixIdPAdapterTest {
    private static final String JSON_ACCEPT = "application/json";
    /**
     * The action media type that tells the adapter to go on. Posting any other action type to the
     * continue URL gets a 400 answer.
     */
    private static final String CONTINUE = "application/vnd.teltatec.continueAuthentication+json";

    @Test
    void describesItselfToTheServer() {
        IdpAuthnAdapterDescriptor descriptor = HostStandIn.loadAdapter().getAdapterDescriptor();
        AdapterConfigurationGuiDescriptor gui = descriptor.getGuiDescriptor();
        assertEquals("ThreatMetrix IdP Adapter 1.0", descriptor.getName());
        // The fixed contract holds only reviewStatus. Mapped attributes such as login reach the
        // result because the extended contract is supported.
        assertEquals(Set.of("reviewStatus"), descriptor.getAttributeContract());
        assertTrue(descriptor.isSupportsExtendedContract());
        assertEquals(2, gui.getTables().size());
        assertEquals(6, gui.getFields().size());
        assertEquals(12, gui.getAdvancedFields().size());
        // Collects the option values of the first table's second column, the ThreatMetrix
        // attribute selector. The select-one placeholder comes first, followed by parameter names
        // such as account_login.
        List<String> options = ((AbstractSelectionFieldDescriptor) gui.getTables().get(0).getColumns().get(1))
                .getOptionValues().stream().map(AbstractSelectionFieldDescriptor.OptionValue::getValue).collect(Collectors.toList());
        assertEquals(AbstractSelectionFieldDescriptor.SELECT_ONE.getValue(), options.get(0));
        assertTrue(options.contains("account_login"));
        assertEquals("5000", gui.getAdvancedFields().get(1).getDefaultValue());
    }

    @Test
    void configuresClientsOnBaseUrlWithTrailingSlash() throws Exception {
        // The base URL ends in '/', the read timeout is 0 (no limit) and the connect timeout is -1
        // (system default). Sign-in must still pass, which shows the endpoint is joined to the
        // base URL without a doubled slash.
        try (SignInHarness harness = new SignInHarness("ThreatMetrix Base URL", "https://" + TMX_HOST + "/",
                "Proxy Settings", "No Proxy", "API Request Timeout", "0", "Connection Timeout", "-1")) {
            assertEquals("pass", harness.signIn("username=joe").at("/attributes/reviewStatus").asText());
        }
    }

    @Test
    void rendersProfilingPageForThreatMetrixWeb() throws Exception {
        try (SignInHarness harness = new SignInHarness()) {
            HttpResponse<String> page = harness.get("/sso");
            String sessionId = find(page.body(), "name=\"pf.tmx.sessionId\" value=\"([^\"]+)\"");
            assertEquals(200, page.statusCode());
            // The script URL is built from the profiling domain, the org ID and the same session
            // ID as the hidden field, so profiling and the later query refer to one session.
            assertTrue(page.body().contains("<script src=\"https://" + TMX_HOST + "/fp/tags.js?org_id=test-org&session_id=" + sessionId + "\">"));
            assertTrue(page.body().contains("}, 5000);"));
        }
    }

    @Test
    void rendersProfilingPageForThreatMetrixSdk() throws Exception {
        // With the SDK as script source, the page calls threatmetrix.profile with the domain, org
        // and session ID instead of loading tags.js.
        try (SignInHarness harness = new SignInHarness("Device Profiling Script Source", "ThreatMetrix SDK")) {
            String page = harness.get("/sso").body();
            String sessionId = find(page, "name=\"pf.tmx.sessionId\" value=\"([^\"]+)\"");
            assertTrue(page.contains("threatmetrix.profile(\"" + TMX_HOST + "\", \"test-org\", \"" + sessionId + "\")"));
            assertFalse(page.contains("tags.js"));
        }
    }

    @Test
    void postedSessionIdGivesReviewStatusAndMappedAttributes() throws Exception {
        try (SignInHarness harness = new SignInHarness()) {
            JsonNode result = harness.signIn("username=joe");
            assertEquals("SUCCESS", result.path("status").asText());
            assertEquals("pass", result.at("/attributes/reviewStatus").asText());
            assertEquals("joe", result.at("/attributes/login").asText());
            // The device ID comes from the server's reply, so only its length of 32 is checked.
            assertEquals(32, result.at("/attributes/deviceId").asText().length());
        }
    }

    @Test
    void takesSessionIdFromCookieOfPreviousAdapter() throws Exception {
        // In this mode the adapter reads the session ID from the tmxSessionID cookie and renders
        // no page, so /sso answers JSON directly.
        try (SignInHarness harness = new SignInHarness("Device Profiling Method", "Captured by a previous adapter",
                "Failure Mode", "Reject")) {
            // Profiled first, so that the query for cookie-session finds a known session rather
            // than a rejected one.
            harness.profile("cookie-session");
            HttpResponse<String> withCookie = harness.get("/sso", "Cookie", "tmxSessionID=cookie-session");
            assertEquals("cookie-session", JSON.readTree(withCookie.body()).at("/attributes/sessionId").asText());
            // After reading the cookie, the adapter erases it by sending tmxSessionID back empty
            // with Max-Age=0.
            assertTrue(withCookie.headers().allValues("Set-Cookie").stream()
                    .anyMatch(cookie -> cookie.startsWith("tmxSessionID=;") && cookie.contains("Max-Age=0")));
            // Without the cookie a random, never profiled, session ID is queried.
            assertEquals("reject", JSON.readTree(harness.get("/sso").body()).at("/attributes/reviewStatus").asText());
        }
    }

    @Test
    void signsInThroughJsonAuthenticationApi() throws Exception {
        try (SignInHarness harness = new SignInHarness()) {
            // An Accept of JSON switches /sso to the authentication API. The returned state is
            // DEVICE_PROFILE_REQUIRED and carries a riskSessionId to profile and the continue
            // link.
            JsonNode state = JSON.readTree(harness.get("/sso?username=ann", "Accept", JSON_ACCEPT).body());
            assertEquals("DEVICE_PROFILE_REQUIRED", state.path("status").asText());
            String continueUrl = state.at("/_links/continueAuthentication/href").asText();
            harness.profile(state.path("riskSessionId").asText());

            // An unknown action is refused with 400 and code INVALID_ACTION_ID, and the flow stays
            // open, as the successful post that follows shows.
            HttpResponse<String> unknownAction = harness.post(continueUrl, "application/vnd.teltatec.cancelAuthentication+json", "{}");
            assertEquals(400, unknownAction.statusCode());
            assertEquals("INVALID_ACTION_ID", JSON.readTree(unknownAction.body()).path("code").asText());

            JsonNode success = JSON.readTree(harness.post(continueUrl, CONTINUE, "{}").body());
            assertEquals("pass", success.at("/attributes/reviewStatus").asText());
            assertEquals(state.path("riskSessionId").asText(), success.at("/attributes/sessionId").asText());
            // A second continue after success gets 401, so the flow completes only once.
            assertEquals(401, harness.post(continueUrl, CONTINUE, "{}").statusCode());
        }
    }

    @Test
    void fallsBackToFailureModeWhenThreatMetrixCannotAnswer() throws Exception {
        int closedPort = SignInHarness.closedPort();
        // Each case pairs the expected status with settings. Pass uses a port with no listener,
        // and review uses a missing endpoint that answers 404. Reject changes no server setting,
        // and its never-profiled session is answered reject anyway.
        Map<String, String[]> cases = Map.of(
                "pass", new String[] {"Failure Mode", "Pass", "ThreatMetrix Base URL", "https://localhost:" + closedPort},
                "review", new String[] {"Failure Mode", "Review", "Session Query API Endpoint", "/api/missing"},
                "reject", new String[] {"Failure Mode", "Reject"});
        for (Map.Entry<String, String[]> failure : cases.entrySet()) {
            List<String> fields = new ArrayList<>(List.of(failure.getValue()));
            // Cookie mode makes /sso answer JSON at once for the never-profiled session ID in the
            // cookie.
            fields.addAll(List.of("Device Profiling Method", "Captured by a previous adapter"));
            try (SignInHarness harness = new SignInHarness(fields.toArray(new String[0]))) {
                HttpResponse<String> result = harness.get("/sso", "Cookie", "tmxSessionID=never-profiled");
                assertEquals(failure.getKey(), JSON.readTree(result.body()).at("/attributes/reviewStatus").asText());
            }
        }
    }

    @Test
    void readTimeoutEndsQueryInFailureMode() throws Exception {
        // The ServerSocket accepts connections at the OS level but never replies, so the TLS
        // handshake stalls until the 500 ms read timeout. assertTimeoutPreemptively fails the test
        // if that takes more than 10 seconds.
        try (ServerSocket silent = new ServerSocket(0);
             SignInHarness harness = new SignInHarness("ThreatMetrix Base URL", "https://localhost:" + silent.getLocalPort(),
                     "API Request Timeout", "500", "Device Profiling Method", "Captured by a previous adapter", "Failure Mode", "Pass")) {
            JsonNode result = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> JSON.readTree(harness.get("/sso").body()));
            // Failure Mode Pass turns the timed-out query into a pass.
            assertEquals("pass", result.at("/attributes/reviewStatus").asText());
        }
    }

    @Test
    void reviewOpensChallengeAndPassesItOnce() throws Exception {
        Map<String, Object> state = new HashMap<>();
        // Keeps the adapter's session state in this test's map, so the adapter built below can be
        // given it through SessionStateSupportWrapper.
        SessionStateSupport sessionState = new SessionStateSupport() {
            @Override
            public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
                return state.get(name);
            }

            @Override
            public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp, boolean flag) {
                state.put(name, value);
            }

            @Override
            public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
                return state.remove(name);
            }
        };
        JsonNode settings = SignInHarness.settings("Policy Name", "step-up");
        // Built directly, rather than loaded by HostStandIn, so it can take the map-backed session
        // state. It gets the same settings that the harness then configures it with.
        ThreatMetrixIdPAdapter adapter = new ThreatMetrixIdPAdapter(AdminConsole.configuration(
                HostStandIn.loadAdapter().getAdapterDescriptor().getGuiDescriptor(), settings),
                null, null, new TmxAdapterAuthnApiSupport(), new SessionStateSupportWrapper(sessionState));
        try (SignInHarness harness = new SignInHarness(adapter, settings)) {
            // Policy step-up makes the server answer review.
            assertEquals("review", harness.signIn("username=joe").at("/attributes/reviewStatus").asText());
            // Each recorded update starts with a request ID followed by a space. The first
            // update's ID is taken, and the next assertion shows both updates share it.
            String requestId = TMX.getUpdates().get(0).split(" ")[0];
            // A review sign-in sends challenge_init and then challenge_pass, in that order, under
            // one request ID.
            assertEquals(List.of(requestId + " challenge_init _a_otps", requestId + " challenge_pass _a_otps"), TMX.getUpdates());

            // Calling onTransactionComplete again with reviewStatus review adds no third update,
            // so the pass is reported only once.
            adapter.onTransactionComplete(null, null, Map.of("reviewStatus", "review"), new AttributeMap());
            assertEquals(2, TMX.getUpdates().size());
        }
    }

    @Test
    void publishesApiSpec() throws Exception {
        try (SignInHarness harness = new SignInHarness()) {
            // The spec is an array of states. Its first state is DEVICE_PROFILE_REQUIRED, with
            // continueAuthentication as its first action and a text riskSessionId in its model.
            JsonNode state = JSON.readTree(harness.get("/api/spec").body()).get(0);
            assertEquals("DEVICE_PROFILE_REQUIRED", state.path("status").asText());
            assertEquals("continueAuthentication", state.at("/actions/0").asText());
            assertNotNull(state.at("/model/riskSessionId").textValue());
        }
    }
}
