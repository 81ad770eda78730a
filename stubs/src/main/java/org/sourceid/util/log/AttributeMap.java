/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.util.log;

import java.util.HashMap;

/**
 * Attributes by name, as the server hands the result of a sign-in policy to an adapter.
 */
public class AttributeMap extends HashMap<String, Object> {
}
