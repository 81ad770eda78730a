/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.idp.authn;

/**
 * The sign-in policy that the older lookupAuthN form receives; the adapter does not use it.
 */
public class AuthnPolicy {
}
