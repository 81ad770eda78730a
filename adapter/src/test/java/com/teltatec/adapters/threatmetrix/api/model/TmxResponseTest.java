package com.teltatec.adapters.threatmetrix.api.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TmxResponseTest {
    @Test
    void parsesFormEncodedReply() {
        TmxResponse response = new TmxResponse("request_result=success&error_detail=a+b%21%26c&account_email=&tag=1&tag=2&unknown_session=yes");
        assertEquals("success", response.getAttribute("request_result"));
        assertEquals("a b!&c", response.getAttribute("error_detail"));
        assertEquals("", response.getAttribute("account_email"));
        assertEquals("1&2", response.getAttribute("tag"));
        assertTrue(response.isUnknownSession());
        assertFalse(new TmxResponse("request_result=success").isUnknownSession());
        assertFalse(new TmxResponse("unknown_session=YES").isUnknownSession());
    }
}
