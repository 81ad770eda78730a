/*
 * Connects this adapter to the SDK's authentication API helper for the device-profile-required
 * state. A static map, filled once when the class loads, links each state's status string to its
 * spec. isValidAuthnApiPost turns the spec for a status into a map from action id to model class
 * and has AuthnApiSupport check the posted request against it. writeDeviceProfileRequiredResponse
 * builds that state's model with the risk session ID and writes it out. getAuthnStateSpecs lists
 * every registered spec.
 */
package com.teltatec.adapters.threatmetrix.authnApi;

import com.teltatec.adapters.threatmetrix.authnApi.state.CustomDeviceProfileRequired;
import com.teltatec.adapters.threatmetrix.authnApi.state.StateSpec;
import com.teltatec.sdk.api.authn.common.CommonActionSpec;
import com.teltatec.sdk.api.authn.model.AuthnState;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;
import com.teltatec.sdk.api.authn.util.AuthnApiSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TmxAdapterAuthnApiSupport {
    /**
     * Keyed by the status each spec reports. LinkedHashMap keeps insertion order, so
     * getAuthnStateSpecs returns specs in the order they were put here.
     */
    private static final Map<String, AuthnStateSpec<?>> STATE_SPEC_MAP = new LinkedHashMap<>();
    private AuthnApiSupport authnApiSupport;

    static {
        STATE_SPEC_MAP.put(StateSpec.DEVICE_PROFILE_REQUIRED.getStatus(), StateSpec.DEVICE_PROFILE_REQUIRED);
    }

    public TmxAdapterAuthnApiSupport() {
        // Every instance delegates to the SDK's default helper obtained once here.
        authnApiSupport = AuthnApiSupport.getDefault();
    }

    public boolean isValidAuthnApiPost(HttpServletRequest req,
                                       HttpServletResponse resp,
                                       String status) throws IOException {
        return authnApiSupport.isValidAuthnApiPostRequest(req, resp, getExpectedActionIdToModelMapping(status));
    }

    public boolean isContinueAuthenticationRequest(HttpServletRequest req) {
        return CommonActionSpec.CONTINUE_AUTHENTICATION.getId().equals(authnApiSupport.getActionId(req));
    }

    public static List<AuthnStateSpec<?>> getAuthnStateSpecs() {
        // A new list on each call, so a caller that changes it leaves the shared map untouched.
        return new ArrayList<>(STATE_SPEC_MAP.values());
    }

    private Map<String, Class<?>> getExpectedActionIdToModelMapping(String status) {
        Map<String, Class<?>> actionIdToModelMapping = new HashMap<>();
        // The status must be a key in STATE_SPEC_MAP. An unknown status gives null here, and the
        // next call then throws NullPointerException.
        AuthnStateSpec<?> authnStateSpec = STATE_SPEC_MAP.get(status);
        authnStateSpec.getActions()
            .forEach(action -> {
                // If two actions shared an id, only the last one's model class would remain in the
                // map.
                actionIdToModelMapping.put(action.getId(), action.getModelClass());
            });
        return actionIdToModelMapping;
    }

    public void writeDeviceProfileRequiredResponse(HttpServletRequest req,
                                                   HttpServletResponse resp,
                                                   String sessionId) throws IOException {
        CustomDeviceProfileRequired model = new CustomDeviceProfileRequired();
        // The session ID reaches the client as the riskSessionId property of this state model.
        model.setRiskSessionId(sessionId);

        AuthnState<CustomDeviceProfileRequired> authnState =
            authnApiSupport.makeAuthnState(req, StateSpec.DEVICE_PROFILE_REQUIRED, model);
        authnApiSupport.writeAuthnStateResponse(req, resp, authnState);
    }
}
