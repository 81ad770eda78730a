/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.api.authn.model;

import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;

/**
 * One answer of the authentication API: a state, its model and where its actions are posted.
 */
public class AuthnState<M> {
    private final AuthnStateSpec<M> spec;
    private final M model;
    private final String actionUrl;

    public AuthnState(AuthnStateSpec<M> spec, M model, String actionUrl) {
        this.spec = spec;
        this.model = model;
        this.actionUrl = actionUrl;
    }

    public AuthnStateSpec<M> getSpec() {
        return spec;
    }

    public M getModel() {
        return model;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
