/*
 * Stand-in for the adapter logger library, which no registry serves: the members that the adapter
 * calls, writing one line per event through slf4j.
 */
package org.shaded.threatmetrix.adptlogger;

/**
 * One logged event: its message, its code and the exception behind it, when there is one.
 */
public class Event {
    private String message;
    private String code;
    private Exception exception;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
