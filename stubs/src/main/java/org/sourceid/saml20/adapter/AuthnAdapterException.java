/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter;

/**
 * An adapter's failure during a sign-in; the server ends the sign-in with an error.
 */
public class AuthnAdapterException extends Exception {
    public AuthnAdapterException(Throwable cause) {
        super(cause);
    }
}
