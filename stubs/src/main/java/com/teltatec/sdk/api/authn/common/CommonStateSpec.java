/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.api.authn.common;

/**
 * States that the server defines for every plug-in to build on.
 */
public enum CommonStateSpec {
    DEVICE_PROFILE_REQUIRED("DEVICE_PROFILE_REQUIRED");

    private final String status;

    CommonStateSpec(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
