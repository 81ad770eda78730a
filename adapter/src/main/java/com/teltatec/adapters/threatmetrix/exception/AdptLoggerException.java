package com.teltatec.adapters.threatmetrix.exception;

/**
 * A failure that carries the error code under which it is logged.
 */
public class AdptLoggerException extends Exception {
    private String errorCode;

    public AdptLoggerException(String message) {
        super(message);
    }

    public AdptLoggerException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
