/*
 * Pairs each error case with a log message and, for some cases, a three-digit code string;
 * messages containing %s or %d are format patterns whose arguments the caller supplies.
 */
package com.teltatec.adapters.threatmetrix;

/**
 * Because this enum is declared in this package, its name hides java.lang.Error for classes here,
 * which must use the full name to reach the JVM type.
 */
public enum Error {
    COULD_NOT_DO_AUTHENTICATION_RISK_CHECK("Authentication risk check could not be performed."),

    USING_FAILURE_MODE_FOR_REVIEW_STATUS("No review status was found, using failure mode as review status for session '%s'."),

    COULD_NOT_CALL_UPDATE_API("Update API could not be called."),

    NO_SESSION_ID("000", "No session id was provided."),

    /**
     * Takes two string arguments in order: the error detail, then the failure mode.
     */
    TMX_UNAVAILABLE("001", "ThreatMetrix request failed. Error detail is: %s\nFalling back to failure mode: %s."),

    CANT_CONNECT_TO_API("002", "There was a problem connecting to the API."),

    UNKNOWN_SESSION("An unknown session was returned."),

    /**
     * %d needs an integral value. For example, 503 and "Service Unavailable" give "...returned 503
     * Service Unavailable."; a non-integer makes String.format throw.
     */
    BAD_RESPONSE_FROM_API("003", "There was a problem with the response from the API, the service returned %d %s."),

    CANT_READ_RESPONSE_FROM_API("004", "There was a problem reading the response from the API."),

    NO_SESSION_ID_COOKIE_FOUND("005", "Device profiling should have been done before adapter but no sessionId found."),

    NO_CHAINED_ATTRIBUTES("006", "There was a problem retrieving additional verification attributes: no chained attributes were available."),

    CANT_CALL_UPDATE_API("Update API could not be called."),

    NO_REQUEST_ID("007", "Required attribute request ID could not be retrieved from session state.");

    private String loggerCode;
    private String loggerMessage;

    /**
     * Cases built with this constructor leave loggerCode null, so getLoggerCode returns null for
     * them.
     */
    Error(String loggerMessage) {
        this.loggerMessage = loggerMessage;
    }

    Error(String loggerCode, String loggerMessage) {
        this.loggerCode = loggerCode;
        this.loggerMessage = loggerMessage;
    }

    public String getLoggerCode() {
        return this.loggerCode;
    }

    public String getLoggerMessage() {
        return this.loggerMessage;
    }

}
