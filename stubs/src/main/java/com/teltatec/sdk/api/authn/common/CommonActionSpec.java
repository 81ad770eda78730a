/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.api.authn.common;

/**
 * Actions that the server defines for every plug-in. An action without a model class takes no
 * body, or any JSON object.
 */
public enum CommonActionSpec {
    CONTINUE_AUTHENTICATION("continueAuthentication", null);

    private final String id;
    private final Class<?> modelClass;

    CommonActionSpec(String id, Class<?> modelClass) {
        this.id = id;
        this.modelClass = modelClass;
    }

    public String getId() {
        return id;
    }

    public Class<?> getModelClass() {
        return modelClass;
    }
}
