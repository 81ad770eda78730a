/*
 * Lists eleven Session Query account parameters that an administrator can fill from chained
 * attributes. Each constant pairs the label shown in the admin screen with the parameter name sent
 * to ThreatMetrix. asOptionValue turns a constant into a selection option whose stored value is
 * that parameter name.
 */
package com.teltatec.adapters.threatmetrix.configuration;

import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;

/**
 * The Session Query input parameters that an administrator may fill from chained attributes.
 */
public enum TmxSessionQueryAttributes {
    ACCOUNT_LOGIN("Account Login", "account_login"),
    ACCOUNT_EMAIL("Account Email", "account_email"),
    ACCOUNT_TELEPHONE("Account Telephone", "account_telephone"),
    ACCOUNT_FIRST_NAME("Account First Name", "account_first_name"),
    ACCOUNT_LAST_NAME("Account Last Name", "account_last_name"),
    ACCOUNT_ADDRESS_STREET1("Account Address Street 1", "account_address_street1"),
    ACCOUNT_ADDRESS_STREET2("Account Address Street 2", "account_address_street2"),
    ACCOUNT_ADDRESS_CITY("Account Address City", "account_address_city"),
    ACCOUNT_ADDRESS_STATE("Account Address State", "account_address_state"),
    ACCOUNT_ADDRESS_ZIP("Account Address ZIP", "account_address_zip"),
    ACCOUNT_ADDRESS_COUNTRY("Account Address Country", "account_address_country");

    /**
     * The label shown to the administrator. It is separate from Enum.name(), which still returns
     * the constant's identifier.
     */
    private final String name;
    /**
     * The parameter name sent to ThreatMetrix and stored as the option's value. The test settings
     * select account_login by this text, so renaming it changes what a saved configuration holds.
     */
    private final String parameter;

    TmxSessionQueryAttributes(String name, String parameter) {
        this.name = name;
        this.parameter = parameter;
    }

    /** The select option: the readable name, and the parameter name as its value. */
    public AbstractSelectionFieldDescriptor.OptionValue asOptionValue() {
        return new AbstractSelectionFieldDescriptor.OptionValue(name, parameter);
    }
}
