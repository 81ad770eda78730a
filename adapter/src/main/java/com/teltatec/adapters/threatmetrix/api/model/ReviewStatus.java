package com.teltatec.adapters.threatmetrix.api.model;

/**
 * The review statuses that ThreatMetrix answers. Each value is the text of "review_status" in a
 * Session Query reply, and of "reviewStatus" in the adapter's attribute map.
 */
public enum ReviewStatus {
    PASS("pass"),
    REVIEW("review"),
    REJECT("reject");

    private final String value;

    ReviewStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
