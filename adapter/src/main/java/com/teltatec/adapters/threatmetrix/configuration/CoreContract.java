/*
 * Enum whose single constant, REVIEW_STATUS, carries the fixed string 'reviewStatus' and returns
 * it from getValue.
 */
package com.teltatec.adapters.threatmetrix.configuration;

public enum CoreContract {
    REVIEW_STATUS("reviewStatus");

    private final String value;

    CoreContract(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
