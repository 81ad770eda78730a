/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Radio buttons; each option is shown and saved as the same text.
 */
public class RadioGroupFieldDescriptor extends AbstractSelectionFieldDescriptor {
    public RadioGroupFieldDescriptor(String name, String description, String[] options) {
        super(name, description, Arrays.stream(options).map(option -> new OptionValue(option, option)).collect(Collectors.toList()));
    }
}
