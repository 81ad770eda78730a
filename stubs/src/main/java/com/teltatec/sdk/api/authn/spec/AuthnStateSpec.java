/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.api.authn.spec;

import com.teltatec.sdk.api.authn.common.CommonActionSpec;
import com.teltatec.sdk.api.authn.common.CommonStateSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * A state of the authentication API: its status, the class of its model and the actions that a
 * client may post in it.
 */
public class AuthnStateSpec<M> {
    private final String status;
    private final Class<M> modelClass;
    private final List<CommonActionSpec> actions;

    private AuthnStateSpec(String status, Class<M> modelClass, List<CommonActionSpec> actions) {
        this.status = status;
        this.modelClass = modelClass;
        this.actions = actions;
    }

    public String getStatus() {
        return status;
    }

    public Class<M> getModelClass() {
        return modelClass;
    }

    public List<CommonActionSpec> getActions() {
        return actions;
    }

    public static class Builder<M> {
        private String status;
        private Class<M> modelClass;
        private final List<CommonActionSpec> actions = new ArrayList<>();

        /** Takes the status of a common state, with a model class of the plug-in's own. */
        public Builder<M> template(CommonStateSpec stateSpec, Class<M> modelClass) {
            this.status = stateSpec.getStatus();
            this.modelClass = modelClass;
            return this;
        }

        public Builder<M> action(CommonActionSpec actionSpec) {
            actions.add(actionSpec);
            return this;
        }

        public AuthnStateSpec<M> build() {
            return new AuthnStateSpec<>(status, modelClass, List.copyOf(actions));
        }
    }
}
