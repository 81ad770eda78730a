package com.teltatec.adapters.threatmetrix.exception;

/**
 * A failed ThreatMetrix API call; for a reply other than 200 it also holds the status code and
 * reason phrase.
 */
public class ApiException extends AdptLoggerException {
    private int statusCode;
    private String reasonPhrase;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }
}
