/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.util.log.AttributeMap;

/**
 * An adapter that the server tells when the transaction it took part in has completed.
 */
public interface TransactionAwareAuthenticationAdapter {
    void onTransactionComplete(HttpServletRequest req, HttpServletResponse resp, Map<String, Object> authnIdentifiers, AttributeMap policyResult);
}
