/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.api.authn;

import com.teltatec.sdk.api.authn.spec.PluginApiSpec;

/**
 * An adapter that takes part in the server's JSON authentication API.
 */
public interface AuthnApiPlugin {
    PluginApiSpec getApiSpec();
}
