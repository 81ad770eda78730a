/*
 * Stand-in for the federation server that loads the adapter, which can't be had here. It does the
 * server's part and no more: it finds the adapter through its registration entry, shows its admin
 * screen, configures it from a settings file, starts the ThreatMetrix stand-in and serves sign-ins
 * (browser and JSON authentication API) on localhost with Jetty.
 */
package standin.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.TransactionAwareAuthenticationAdapter;
import com.teltatec.sdk.api.authn.AuthnApiPlugin;
import com.teltatec.sdk.api.authn.common.CommonActionSpec;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;

import io.swagger.v3.oas.annotations.media.Schema;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.util.log.AttributeMap;

import standin.threatmetrix.ThreatMetrixStandIn;

public class HostStandIn {
    private static final Logger LOG = LoggerFactory.getLogger(HostStandIn.class);
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String PARAMETER = "com.teltatec.adapter.input.parameter.";
    private static final String DEFAULT_PARTNER = "https://sp.example.com";

    private final IdpAuthenticationAdapterV2 adapter;
    /** Each sign-in's parameters, by the ID in its resume path. */
    private final Map<String, Map<String, Object>> signIns = new ConcurrentHashMap<>();
    private Server server;

    public HostStandIn(IdpAuthenticationAdapterV2 adapter) {
        this.adapter = adapter;
    }

    /**
     * Starts the host stand-in with the adapter and the ThreatMetrix stand-in.
     *
     * @param args optionally a settings file; the example settings beside this class otherwise
     */
    public static void main(String[] args) throws Exception {
        JsonNode settings;
        if (args.length > 0 && !args[0].isBlank()) {
            settings = JSON.readTree(Files.readString(Path.of(args[0])));
        } else {
            try (InputStream in = HostStandIn.class.getResourceAsStream("example-settings.json")) {
                settings = JSON.readTree(in);
            }
        }
        IdpAuthenticationAdapterV2 adapter = loadAdapter();
        System.out.println(AdminConsole.describe(adapter.getAdapterDescriptor()));

        JsonNode tmx = settings.path("threatMetrixStandIn");
        ThreatMetrixStandIn.trustIt();
        ThreatMetrixStandIn threatMetrix = new ThreatMetrixStandIn(tmx.path("port").asInt(), tmx.path("orgId").asText(),
                tmx.path("apiKey").asText(), JSON.convertValue(tmx.path("reviewRules"), Map.class));
        List<String> errors = configure(adapter, settings);
        if (!errors.isEmpty()) {
            errors.forEach(error -> System.err.println("Invalid configuration: " + error));
            System.exit(1);
        }
        threatMetrix.start();
        HostStandIn host = new HostStandIn(adapter);
        String url = "http://localhost:" + host.start(settings.path("host").path("port").asInt(8080));
        System.out.println("Sign in (browser):       " + url + "/sso?username=joe");
        System.out.println("Sign in (JSON API):      curl -H 'Accept: application/json' -c jar -b jar '" + url + "/sso?username=joe'");
        System.out.println("Authentication API spec: " + url + "/api/spec");
        System.out.println("ThreatMetrix stand-in:   https://localhost:" + threatMetrix.getPort() + "/");
        host.server.join();
    }

    /** Finds the adapter through its registration entry (META-INF/services) and creates it. */
    public static IdpAuthenticationAdapterV2 loadAdapter() {
        return ServiceLoader.load(IdpAuthenticationAdapterV2.class).findFirst()
                .orElseThrow(() -> new IllegalStateException("No adapter is registered for " + IdpAuthenticationAdapterV2.class.getName()));
    }

    /**
     * Builds the adapter's configuration from the settings, validates it as the admin screen does on
     * save and, when it is valid, configures the adapter with it.
     *
     * @return the validation errors; none when the adapter was configured
     */
    public static List<String> configure(IdpAuthenticationAdapterV2 adapter, JsonNode settings) {
        AdapterConfigurationGuiDescriptor gui = adapter.getAdapterDescriptor().getGuiDescriptor();
        Configuration configuration = AdminConsole.configuration(gui, settings);
        List<String> errors = AdminConsole.validate(gui, configuration);
        if (errors.isEmpty()) {
            adapter.configure(configuration);
        }
        return errors;
    }

    /**
     * Serves sign-ins on localhost.
     *
     * @param port the port, 0 for a free one
     * @return the port it listens on
     */
    public int start(int port) throws Exception {
        server = new Server(new InetSocketAddress("localhost", port));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new SignInServlet()), "/sso/*");
        context.addServlet(new ServletHolder(new ApiSpecServlet()), "/api/spec");
        server.setHandler(context);
        server.start();
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * GET /sso starts a sign-in and hands it on to its resume path, /sso/resume/ID, where each
     * request (the profiling page's post, or an action of the JSON API) calls the adapter again.
     */
    private class SignInServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
            if ("/".equals(path) && "GET".equals(req.getMethod())) {
                String id = UUID.randomUUID().toString();
                Map<String, Object> chainedAttributes = new HashMap<>();
                req.getParameterMap().forEach((name, values) -> chainedAttributes.put(name, values[0]));
                Object partner = chainedAttributes.remove("partner");
                Map<String, Object> inParameters = new HashMap<>();
                inParameters.put(PARAMETER + "resume.path", req.getContextPath() + "/sso/resume/" + id);
                inParameters.put(PARAMETER + "partner.entityid", partner == null ? DEFAULT_PARTNER : partner);
                inParameters.put(PARAMETER + "chained.attributes", chainedAttributes);
                signIns.put(id, inParameters);
                req.getRequestDispatcher("/sso/resume/" + id).forward(req, resp);
            } else if (path.startsWith("/resume/") && signIns.containsKey(path.substring("/resume/".length()))) {
                lookupAuthN(req, resp, signIns.get(path.substring("/resume/".length())));
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No such sign-in");
            }
        }
    }

    private void lookupAuthN(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> inParameters) throws IOException {
        AuthnAdapterResponse response;
        try {
            response = adapter.lookupAuthN(req, resp, inParameters);
        } catch (AuthnAdapterException e) {
            LOG.error("The adapter failed", e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The adapter failed: " + e.getCause());
            return;
        }
        if (response.getAuthnStatus() == AuthnAdapterResponse.AUTHN_STATUS.SUCCESS) {
            ObjectNode answer = JSON.createObjectNode().put("status", "SUCCESS");
            answer.set("attributes", JSON.valueToTree(response.getAttributeMap()));
            resp.setContentType("application/json;charset=UTF-8");
            resp.getWriter().write(answer.toPrettyString());
            LOG.info("Sign-in succeeded: {}", response.getAttributeMap());
            if (adapter instanceof TransactionAwareAuthenticationAdapter) {
                ((TransactionAwareAuthenticationAdapter) adapter).onTransactionComplete(req, resp, response.getAttributeMap(), new AttributeMap());
            }
        } else if (response.getAuthnStatus() == AuthnAdapterResponse.AUTHN_STATUS.FAILURE) {
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            resp.setContentType("text/plain;charset=UTF-8");
            resp.getWriter().write("authentication failed\n");
            LOG.info("Sign-in failed");
        }
        // IN_PROGRESS: the adapter has written the answer.
    }

    /**
     * GET /api/spec: each state of the adapter's authentication API, with its actions and its
     * model's properties as their @Schema annotations describe them.
     */
    private class ApiSpecServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            ArrayNode states = JSON.createArrayNode();
            for (AuthnStateSpec<?> state : ((AuthnApiPlugin) adapter).getApiSpec().getStates()) {
                ObjectNode json = states.addObject().put("status", state.getStatus());
                ArrayNode actions = json.putArray("actions");
                state.getActions().stream().map(CommonActionSpec::getId).forEach(actions::add);
                ObjectNode model = json.putObject("model");
                try {
                    for (PropertyDescriptor property : Introspector.getBeanInfo(state.getModelClass(), Object.class).getPropertyDescriptors()) {
                        Schema schema = property.getReadMethod() == null ? null : property.getReadMethod().getAnnotation(Schema.class);
                        model.put(property.getName(), schema == null ? null : schema.description());
                    }
                } catch (IntrospectionException e) {
                    throw new IOException(e);
                }
            }
            resp.setContentType("application/json;charset=UTF-8");
            resp.getWriter().write(states.toPrettyString());
        }
    }
}
