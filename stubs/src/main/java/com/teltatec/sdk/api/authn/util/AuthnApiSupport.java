/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.api.authn.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.teltatec.sdk.api.authn.common.CommonActionSpec;
import com.teltatec.sdk.api.authn.model.AuthnState;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The JSON authentication API as the server offers it to plug-ins. A client asks for JSON with its
 * Accept header, and names the action it posts in its Content-Type, as in
 * application/vnd.teltatec.continueAuthentication+json.
 */
public class AuthnApiSupport {
    private static final AuthnApiSupport DEFAULT = new AuthnApiSupport();
    private static final Pattern ACTION_CONTENT_TYPE = Pattern.compile("application/vnd\\.teltatec\\.([A-Za-z0-9]+)\\+json.*");
    private static final String JSON = "application/json";
    private final ObjectMapper objectMapper = new ObjectMapper();

    public static AuthnApiSupport getDefault() {
        return DEFAULT;
    }

    public boolean isApiRequest(HttpServletRequest req) {
        String accept = req.getHeader("Accept");
        return (accept != null && accept.contains(JSON)) || getActionId(req) != null;
    }

    public String getActionId(HttpServletRequest req) {
        String contentType = req.getContentType();
        Matcher matcher = ACTION_CONTENT_TYPE.matcher(contentType == null ? "" : contentType);
        return matcher.matches() ? matcher.group(1) : null;
    }

    /**
     * True when the posted action is one of those expected and its body reads as that action's
     * model. Otherwise a 400 answer says what is wrong, and false is returned.
     */
    public boolean isValidAuthnApiPostRequest(HttpServletRequest req, HttpServletResponse resp,
                                              Map<String, Class<?>> expectedActionIdToModel) throws IOException {
        String actionId = getActionId(req);
        if (actionId == null || !expectedActionIdToModel.containsKey(actionId)) {
            writeError(resp, "INVALID_ACTION_ID", "The action '" + actionId + "' is not allowed here. Allowed: "
                    + expectedActionIdToModel.keySet() + ".");
            return false;
        }
        String body = new String(req.getInputStream().readAllBytes(), req.getCharacterEncoding() == null
                ? "UTF-8" : req.getCharacterEncoding());
        if (body.isBlank()) {
            return true;
        }
        Class<?> modelClass = expectedActionIdToModel.get(actionId);
        try {
            JsonNode json = objectMapper.readTree(body);
            if (!json.isObject()) {
                throw new IOException("the body is not a JSON object");
            }
            if (modelClass != null) {
                objectMapper.treeToValue(json, modelClass);
            }
            return true;
        } catch (IOException e) {
            writeError(resp, "INVALID_REQUEST", "The body of '" + actionId + "' could not be read: " + e.getMessage());
            return false;
        }
    }

    public <M> AuthnState<M> makeAuthnState(HttpServletRequest req, AuthnStateSpec<M> spec, M model) {
        return new AuthnState<>(spec, model, req.getRequestURL().toString());
    }

    /**
     * Writes the state's status, its model's properties and, under _links, each of its actions.
     */
    public void writeAuthnStateResponse(HttpServletRequest req, HttpServletResponse resp, AuthnState<?> state) throws IOException {
        ObjectNode json = objectMapper.createObjectNode();
        json.put("status", state.getSpec().getStatus());
        json.setAll((ObjectNode) objectMapper.valueToTree(state.getModel()));
        ObjectNode links = json.putObject("_links");
        for (CommonActionSpec action : state.getSpec().getActions()) {
            links.putObject(action.getId()).put("href", state.getActionUrl());
        }
        write(resp, HttpServletResponse.SC_OK, json);
    }

    private void writeError(HttpServletResponse resp, String code, String message) throws IOException {
        write(resp, HttpServletResponse.SC_BAD_REQUEST, objectMapper.createObjectNode().put("code", code).put("message", message));
    }

    private void write(HttpServletResponse resp, int status, JsonNode json) throws IOException {
        resp.setStatus(status);
        resp.setContentType(JSON + ";charset=UTF-8");
        resp.getWriter().write(objectMapper.writeValueAsString(json));
    }
}
