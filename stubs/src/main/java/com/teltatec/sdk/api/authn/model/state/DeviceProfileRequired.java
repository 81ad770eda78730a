/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.api.authn.model.state;

/**
 * The model of the DEVICE_PROFILE_REQUIRED state. It has no properties of its own; plug-ins extend
 * it with theirs.
 */
public class DeviceProfileRequired {
}
