/*
 * Parses a URL-encoded reply such as "a=1&b=x%20y" into a key-to-value map, decoding each value as
 * UTF-8. It offers lookups by key and a check of the unknown_session flag.
 */
package com.teltatec.adapters.threatmetrix.api.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.shaded.threatmetrix.adptlogger.AdptLogger;
import org.shaded.threatmetrix.adptlogger.LoggerConfiguration;

public class TmxResponse {
    private Map<String, String> attributeMap = new HashMap<>();

    private static final AdptLogger log = new AdptLogger(TmxResponse.class.getName(),
            LoggerConfiguration.getInstance());

    public TmxResponse(String response) {
        String[] attributes = response.split("&");
        for (String attribute: attributes) {
            // Each pair is split on every '='. Only the first two pieces are used; an empty value
            // ("key=") and a piece with no '=' (an empty reply too) give "".
            String[] parts = attribute.split("=", -1);
            String value = parts.length > 1 ? parts[1] : "";
            String decodedVal;
            try {
                // Turns "%20" and "+" into spaces, while keys are stored undecoded; a malformed
                // escape such as "%G" makes decode throw IllegalArgumentException, which leaves
                // the constructor.
                decodedVal = URLDecoder.decode(value, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                decodedVal = value;
                log.debug("Unable to do URL decoding, storing attribute value '" + decodedVal + "' as is: " + e);
            }
            // For example, "t=a&t=b" ends with "a&b" stored under t.
            String previousVal = attributeMap.get(parts[0]);
            if (previousVal == null) {
                attributeMap.put(parts[0], decodedVal);
                continue;
            }
            // Repeated keys are joined with '&'
            String newVal = previousVal + "&" + decodedVal;
            attributeMap.put(parts[0], newVal);
        }
    }

    public String getAttribute(String attribute) {
        // Returns null for a key the reply never held.
        return attributeMap.get(attribute);
    }

    public boolean isUnknownSession() {
        // True only for the exact value "yes"; a missing key or "Yes" gives false.
        return "yes".equals(attributeMap.get("unknown_session"));
    }

}
