/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.api.authn.spec;

import java.util.List;

/**
 * The states that a plug-in may answer through the authentication API.
 */
public class PluginApiSpec {
    private final List<AuthnStateSpec<?>> states;

    public PluginApiSpec(List<AuthnStateSpec<?>> states) {
        this.states = states;
    }

    public List<AuthnStateSpec<?>> getStates() {
        return states;
    }
}
