/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.template;

public class TemplateRendererUtilException extends Exception {
    public TemplateRendererUtilException(String message, Throwable cause) {
        super(message, cause);
    }
}
