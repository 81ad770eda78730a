/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui;

import java.util.List;

/**
 * A field whose value is chosen from a list of options.
 */
public abstract class AbstractSelectionFieldDescriptor extends FieldDescriptor {
    /** The placeholder that stands first in a list when nothing is chosen yet. */
    public static final OptionValue SELECT_ONE = new OptionValue("-- Select One --", "");

    private final List<OptionValue> optionValues;

    protected AbstractSelectionFieldDescriptor(String name, String description, List<OptionValue> optionValues) {
        super(name, description);
        this.optionValues = optionValues;
    }

    public List<OptionValue> getOptionValues() {
        return optionValues;
    }

    /** An option: the name shown, and the value saved. */
    public static class OptionValue {
        private final String name;
        private final String value;

        public OptionValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
