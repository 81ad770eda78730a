/*
 * Forwards each of its three methods unchanged to the SessionStateSupport given at construction.
 * Adapter code can depend on this class, and a test can hand in its own SessionStateSupport, as
 * ThreatMetrixIdPAdapterTest does with a map.
 */
package com.teltatec.adapters.threatmetrix.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.state.SessionStateSupport;

/**
 * Passes the adapter's session state through to the server's SessionStateSupport.
 */
public class SessionStateSupportWrapper {
    private final SessionStateSupport sessionStateSupport;

    public SessionStateSupportWrapper(SessionStateSupport sessionStateSupport) {
        this.sessionStateSupport = sessionStateSupport;
    }

    public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        return sessionStateSupport.getAttribute(name, req, resp);
    }

    /**
     * The boolean is passed through as is; its meaning belongs to SessionStateSupport.
     */
    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp, boolean flag) {
        sessionStateSupport.setAttribute(name, value, req, resp, flag);
    }

    /**
     * Returns whatever the delegate returns; the map-backed implementation in the tests returns
     * the removed value.
     */
    public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        return sessionStateSupport.removeAttribute(name, req, resp);
    }
}
