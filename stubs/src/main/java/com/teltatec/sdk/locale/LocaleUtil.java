/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.locale;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LocaleUtil {
    private LocaleUtil() {
    }

    /** The locale that the user's browser prefers (Accept-Language), or the server's. */
    public static Locale getUserLocale(HttpServletRequest req) {
        return req.getLocale();
    }
}
