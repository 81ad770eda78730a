/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui.validation;

import java.util.List;

/**
 * A validator's refusal, with the messages that the admin screen shows.
 */
public class ValidationException extends Exception {
    private final List<String> messages;

    public ValidationException(String message) {
        this(List.of(message));
    }

    public ValidationException(List<String> messages) {
        super(String.join(" ", messages));
        this.messages = messages;
    }

    public List<String> getMessages() {
        return messages;
    }
}
