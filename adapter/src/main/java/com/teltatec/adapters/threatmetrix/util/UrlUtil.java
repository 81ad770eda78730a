package com.teltatec.adapters.threatmetrix.util;

import org.shaded.threatmetrix.apache.commons.lang3.StringUtils;

public class UrlUtil {
    private UrlUtil() {
    }

    /**
     * "https://host/" gives "https://host", so that an endpoint starting with '/' can be appended.
     */
    public static String trimTrailingSlash(String url) {
        return StringUtils.removeEnd(url, "/");
    }
}
