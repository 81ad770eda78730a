/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Values that an adapter keeps across the requests of one sign-in, held in the HTTP session.
 * The flag of setAttribute is the server's; this stand-in keeps every value the same way.
 */
public class SessionStateSupport {
    public Object getAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        return req.getSession(true).getAttribute(name);
    }

    public void setAttribute(String name, Object value, HttpServletRequest req, HttpServletResponse resp, boolean flag) {
        req.getSession(true).setAttribute(name, value);
    }

    public Object removeAttribute(String name, HttpServletRequest req, HttpServletResponse resp) {
        Object value = getAttribute(name, req, resp);
        req.getSession(true).removeAttribute(name);
        return value;
    }
}
