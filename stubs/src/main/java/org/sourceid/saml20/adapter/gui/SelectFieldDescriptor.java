/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.gui;

import java.util.List;

/**
 * A drop-down list of options.
 */
public class SelectFieldDescriptor extends AbstractSelectionFieldDescriptor {
    public SelectFieldDescriptor(String name, String description, List<OptionValue> optionValues) {
        super(name, description, optionValues);
    }
}
