/*
 * Checks how TmxResponse parses a form-encoded reply. The cases are plus and percent decoding,
 * empty values, repeated keys, the unknown_session flag, a piece without '=', and a key that is
 * absent.
 */
package com.teltatec.adapters.threatmetrix.api.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TmxResponseTest {
    @Test
    void parsesFormEncodedReply() {
        // %21 decodes to '!' and %26 to '&', so an encoded '&' stays inside the value instead of
        // splitting the reply.
        TmxResponse response = new TmxResponse("request_result=success&error_detail=a+b%21%26c&account_email=&tag=1&tag=2&unknown_session=yes");
        assertEquals("success", response.getAttribute("request_result"));
        assertEquals("a b!&c", response.getAttribute("error_detail"));
        assertEquals("", response.getAttribute("account_email"));
        // Repeated keys are joined with '&' in reply order, so tag=1 and tag=2 give "1&2".
        assertEquals("1&2", response.getAttribute("tag"));
        assertTrue(response.isUnknownSession());
        assertFalse(new TmxResponse("request_result=success").isUnknownSession());
        // The flag is case-sensitive: unknown_session=YES does not mark the session unknown.
        assertFalse(new TmxResponse("unknown_session=YES").isUnknownSession());
        // A piece with no '=' keeps its key with an empty value, and the rest of the reply is read.
        TmxResponse noEquals = new TmxResponse("flag&request_result=success");
        assertEquals("", noEquals.getAttribute("flag"));
        assertEquals("success", noEquals.getAttribute("request_result"));
        // An empty reply yields no attributes, and a lookup gives null rather than an empty
        // string.
        assertNull(new TmxResponse("").getAttribute("request_result"));
    }
}
