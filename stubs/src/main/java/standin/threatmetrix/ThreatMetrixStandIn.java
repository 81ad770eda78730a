/*
 * Stand-in for the ThreatMetrix service (device profiling script, Session Query API and Update
 * API), which can't be had here. An HTTPS server on localhost that answers from what it receives:
 * sessions profiled through its script, review statuses from the review rules it is given per
 * policy, and the request IDs it issued.
 */
package standin.threatmetrix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreatMetrixStandIn {
    private static final Logger LOG = LoggerFactory.getLogger(ThreatMetrixStandIn.class);
    private static final String PASSWORD = "changeit";
    private static Path keyStore;

    private final String orgId;
    private final String apiKey;
    private final Map<String, String> reviewRules;
    /** "org_id session_id" of each profiled session, to the User-Agent that profiled it. */
    private final Map<String, String> profiles = new ConcurrentHashMap<>();
    private final Set<String> requestIds = ConcurrentHashMap.newKeySet();
    private final List<String> updates = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    /**
     * @param port        the port on localhost, 0 for a free one
     * @param reviewRules the review status (pass, review, reject) of each policy name
     */
    public ThreatMetrixStandIn(int port, String orgId, String apiKey, Map<String, String> reviewRules)
            throws IOException, GeneralSecurityException {
        this.orgId = orgId;
        this.apiKey = apiKey;
        this.reviewRules = reviewRules;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
    }

    /**
     * A self-signed certificate for localhost, made once per JVM with the JDK's keytool.
     */
    public static synchronized Path keyStore() throws IOException {
        if (keyStore == null) {
            Path path = Files.createTempDirectory("tmx-stand-in").resolve("localhost.p12");
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", path.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            keyStore = path;
        }
        return keyStore;
    }

    /**
     * Points the JVM's trust store at the stand-in's certificate. Call it before anything in the
     * JVM uses TLS, whose default context reads the trust store once.
     */
    public static void trustIt() throws IOException {
        System.setProperty("javax.net.ssl.trustStore", keyStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void start() {
        server.start();
        LOG.info("ThreatMetrix stand-in listening on https://localhost:{}/", getPort());
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Each update received for an issued request ID, as "request_id event_tag tag_context". */
    public List<String> getUpdates() {
        return updates;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("/fp/tags.js".equals(path)) {
                profile(exchange);
            } else if ("/fp/sdk.js".equals(path)) {
                LOG.info("sdk.js -> served");
                reply(exchange, "application/javascript", SDK_SCRIPT);
            } else if ("/api/session-query".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                reply(exchange, "text/plain", encode(sessionQuery(form(exchange))));
            } else if ("/api/update".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                reply(exchange, "text/plain", encode(update(form(exchange))));
            } else {
                LOG.info("{} {} -> 404", exchange.getRequestMethod(), path);
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void profile(HttpExchange exchange) throws IOException {
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String sessionId = query.get("session_id");
        String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        profiles.put(query.get("org_id") + " " + sessionId, userAgent == null ? "" : userAgent);
        LOG.info("tags.js session={} org_id={} from {} -> profiled", sessionId, query.get("org_id"),
                exchange.getRemoteAddress().getAddress().getHostAddress());
        // The live profiling script gathers device data in the browser, but this one only returns
        // a JavaScript comment: the session counts as profiled from the request's org_id,
        // session_id and User-Agent alone.
        reply(exchange, "application/javascript", "/* session " + sessionId + " profiled */");
    }

    private Map<String, String> sessionQuery(Map<String, String> request) {
        Map<String, String> answer = new LinkedHashMap<>();
        String sessionId = request.get("session_id");
        // The review status comes only from the fixed table given to the constructor, looked up by
        // policy name, so every profiled session under one policy gets the same status whatever
        // its device or account; the live service instead scores each session against the policy's
        // rules and the device data it collected.
        String reviewStatus = reviewRules.get(request.get("policy"));
        String userAgent = profiles.get(request.get("org_id") + " " + sessionId);
        if (!isAuthorized(request, answer)) {
            LOG.info("session-query session={} -> {}", sessionId, answer.get("request_result"));
            return answer;
        }
        if (reviewStatus == null) {
            answer.put("request_result", "fail_invalid_parameter");
            answer.put("error_detail", "policy '" + request.get("policy") + "' is not known");
            LOG.info("session-query session={} -> unknown policy {}", sessionId, request.get("policy"));
            return answer;
        }
        String requestId = UUID.randomUUID().toString();
        requestIds.add(requestId);
        answer.put("request_id", requestId);
        answer.put("request_result", "success");
        answer.put("session_id", sessionId);
        if (userAgent == null) {
            answer.put("unknown_session", "yes");
            LOG.info("session-query session={} request_id={} -> unknown_session", sessionId, requestId);
            return answer;
        }
        answer.put("review_status", reviewStatus);
        answer.put("policy", request.get("policy"));
        answer.put("true_ip", request.get("input_ip_address"));
        answer.put("device_id", deviceId(userAgent));
        request.entrySet().stream().filter(e -> e.getKey().startsWith("account_"))
                .forEach(e -> answer.put(e.getKey(), e.getValue()));
        LOG.info("session-query session={} request_id={} policy={} -> review_status={}", sessionId, requestId,
                request.get("policy"), reviewStatus);
        return answer;
    }

    private Map<String, String> update(Map<String, String> request) {
        Map<String, String> answer = new LinkedHashMap<>();
        String requestId = request.get("request_id");
        if (isAuthorized(request, answer)) {
            if (requestIds.contains(requestId)) {
                answer.put("request_result", "success");
                updates.add(requestId + " " + request.get("event_tag") + " " + request.get("tag_context"));
            } else {
                answer.put("request_result", "fail_invalid_parameter");
                answer.put("error_detail", "request_id is not known");
            }
        }
        LOG.info("update request_id={} event_tag={} -> {}", requestId, request.get("event_tag"), answer.get("request_result"));
        return answer;
    }

    private boolean isAuthorized(Map<String, String> request, Map<String, String> answer) {
        if (orgId.equals(request.get("org_id")) && apiKey.equals(request.get("api_key"))) {
            return true;
        }
        answer.put("request_result", "fail_access");
        answer.put("error_detail", "org_id or api_key is not accepted");
        return false;
    }

    /**
     * The device ID is the first 16 bytes of a SHA-256 digest of the User-Agent, as 32 hex
     * characters, so two browsers with the same User-Agent share one ID; the live service derives
     * it from the full profiling data instead.
     */
    private static String deviceId(String userAgent) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(userAgent.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest, 0, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static String encode(Map<String, String> values) {
        return values.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    private static void reply(HttpExchange exchange, String contentType, String body) {
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The SDK source's script: its profile call loads the profiling script for the session. */
    private static final String SDK_SCRIPT = "window.threatmetrix = { profile: function (domain, orgId, sessionId) {\n"
            + "  var script = document.createElement('script');\n"
            + "  script.src = 'https://' + domain + '/fp/tags.js?org_id=' + encodeURIComponent(orgId)"
            + " + '&session_id=' + encodeURIComponent(sessionId);\n"
            + "  document.head.appendChild(script);\n"
            + "} };\n";
}
