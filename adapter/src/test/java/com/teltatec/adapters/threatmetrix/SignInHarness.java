/*
 * Starts one ThreatMetrixStandIn per test JVM over HTTPS. Each harness configures the adapter and
 * serves it from a HostStandIn on a free port. Tests build their settings with settings() and then
 * drive the adapter through a cookie-keeping HttpClient. get and post send single requests,
 * profile fetches the profiling script, and signIn runs the whole round of page, script and form
 * post. close() stops only the host, so the ThreatMetrix server and its recorded updates stay up
 * for every later test.
 */
package com.teltatec.adapters.threatmetrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.HostStandIn;
import standin.threatmetrix.ThreatMetrixStandIn;

/**
 * The adapter as the host stand-in loads, configures and serves it, with the ThreatMetrix stand-in
 * on a free HTTPS port, and a browser-like client that keeps its cookies.
 */
public final class SignInHarness implements AutoCloseable {
    static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Static and started when the class loads, so every harness and every test class that uses it
     * shares one server.
     */
    public static final ThreatMetrixStandIn TMX = startThreatMetrix();
    static final String TMX_HOST = "localhost:" + TMX.getPort();

    final IdpAuthenticationAdapterV2 adapter;
    /**
     * The CookieManager makes this client send back cookies set by the adapter or by the profiling
     * server on later requests, as a browser would.
     */
    final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private final HostStandIn host;
    private final String url;

    SignInHarness(String... fieldsAndValues) throws Exception {
        this(HostStandIn.loadAdapter(), settings(fieldsAndValues));
    }

    SignInHarness(IdpAuthenticationAdapterV2 adapter, JsonNode settings) throws Exception {
        this.adapter = adapter;
        // An empty list means configuring reported no validation errors; any error fails the test
        // before the host starts.
        assertEquals(List.of(), HostStandIn.configure(adapter, settings));
        host = new HostStandIn(adapter);
        // Port 0 lets start choose a free port, and the value it returns becomes the base URL's
        // port.
        url = "http://localhost:" + host.start(0);
    }

    private static ThreatMetrixStandIn startThreatMetrix() {
        try {
            ThreatMetrixStandIn.trustIt();
            // Port 0 picks a free port. The map gives the review status answered for each policy
            // name: default gives pass, step-up gives review, block gives reject.
            ThreatMetrixStandIn tmx = new ThreatMetrixStandIn(0, "test-org", "test-key",
                    Map.of("default", "pass", "step-up", "review", "block", "reject"));
            tmx.start();
            return tmx;
        } catch (Exception e) {
            // Wrapped as unchecked because a static initializer cannot throw checked exceptions. A
            // failure here makes class initialization fail for every test that uses the harness.
            throw new IllegalStateException(e);
        }
    }

    /** Settings for the ThreatMetrix stand-in, with the given fields (label, value, ...) changed. */
    public static ObjectNode settings(String... fieldsAndValues) {
        ObjectNode settings = JSON.createObjectNode();
        // Defaults point the adapter at the shared server with the org ID and key it was started
        // with.
        ObjectNode fields = settings.putObject("fields").put("Org ID", "test-org").put("API Key", "test-key")
                .put("ThreatMetrix Base URL", "https://" + TMX_HOST).put("Device Profiling Domain", TMX_HOST);
        // Reads pairs two at a time, and later values overwrite the defaults. An odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            fields.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        ObjectNode tables = settings.putObject("tables");
        // Sends the incoming username attribute as account_login, so a sign-in with username=joe
        // queries for joe.
        tables.putArray("Additional User Attributes (optional)").addObject()
                .put("Incoming Attribute Name", "username").put("ThreatMetrix Attribute", "account_login");
        // Copies three reply fields into adapter attributes: login, sessionId and deviceId, which
        // the tests read back.
        tables.putArray("ThreatMetrix API Response Mappings (optional)")
                .add(mapping("login", "account_login")).add(mapping("sessionId", "session_id")).add(mapping("deviceId", "device_id"));
        return settings;
    }

    private static ObjectNode mapping(String local, String tmx) {
        return JSON.createObjectNode().put("Local Attribute", local).put("ThreatMetrix API Attribute Mapping", tmx);
    }

    HttpResponse<String> get(String path, String... headers) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(url + path)).GET(), headers);
    }

    HttpResponse<String> post(String path, String contentType, String body) throws Exception {
        // The form action may already be an absolute URL, so a path that starts with http is used
        // as it is.
        return send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : url + path))
                .POST(HttpRequest.BodyPublishers.ofString(body)), "Content-Type", contentType);
    }

    private HttpResponse<String> send(HttpRequest.Builder request, String... headers) throws Exception {
        // Headers arrive as name, value pairs; when none are given, the builder is left untouched.
        if (headers.length > 0) {
            request.headers(headers);
        }
        return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Runs the profiling script for a session, as the page does in a browser. */
    void profile(String sessionId) throws Exception {
        // Fetching the script marks this session as profiled on the server, so a later query for
        // it finds a known session. The reply body is ignored.
        browser.send(HttpRequest.newBuilder(URI.create("https://" + TMX_HOST + "/fp/tags.js?org_id=test-org&session_id=" + sessionId))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Signs in through the profiling page: the page, the profiling script, then the form post. */
    JsonNode signIn(String query) throws Exception {
        String page = get("/sso?" + query).body();
        // Captures the value of the hidden session ID field; find fails the test if the page lacks
        // that field.
        String sessionId = find(page, "name=\"pf.tmx.sessionId\" value=\"([^\"]+)\"");
        profile(sessionId);
        // Posts back only the session ID, form-encoded, to the page's form action, and parses the
        // adapter's JSON answer.
        return JSON.readTree(post(find(page, "action=\"([^\"]+)\""), "application/x-www-form-urlencoded",
                "pf.tmx.sessionId=" + sessionId).body());
    }

    /** A local port on which nothing listens. */
    public static int closedPort() throws Exception {
        // Binds a free port and closes it when the try block ends, so the port has no listener by
        // the time the number is returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Returns group 1 of the first match. The AssertionError carries the whole text, to show what
     * the page actually held.
     */
    static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (!matcher.find()) {
            throw new AssertionError("No " + regex + " in " + text);
        }
        return matcher.group(1);
    }

    @Override
    public void close() throws Exception {
        // Stops only this harness's host; TMX keeps running for later harnesses.
        host.stop();
    }
}
