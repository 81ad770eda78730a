/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk;

import java.util.Map;

/**
 * What an adapter answers to lookupAuthN: the state of the sign-in and, on success, its attributes.
 */
public class AuthnAdapterResponse {
    public enum AUTHN_STATUS { IN_PROGRESS, SUCCESS, FAILURE }

    private AUTHN_STATUS authnStatus;
    private Map<String, Object> attributeMap;

    public AUTHN_STATUS getAuthnStatus() {
        return authnStatus;
    }

    public void setAuthnStatus(AUTHN_STATUS authnStatus) {
        this.authnStatus = authnStatus;
    }

    public Map<String, Object> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<String, Object> attributeMap) {
        this.attributeMap = attributeMap;
    }
}
