/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package org.sourceid.saml20.adapter.idp.authn;

import com.teltatec.sdk.IdpAuthenticationAdapterV2;

import java.util.Set;

import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;

/**
 * What an adapter tells the server about itself: its name, its attribute contract, whether an
 * administrator may extend that contract, and its admin screen. The adapter itself and the last
 * flag are the server's business; this stand-in does not keep them.
 */
public class IdpAuthnAdapterDescriptor {
    private final String name;
    private final Set<String> attributeContract;
    private final boolean supportsExtendedContract;
    private final AdapterConfigurationGuiDescriptor guiDescriptor;

    public IdpAuthnAdapterDescriptor(IdpAuthenticationAdapterV2 adapter, String name, Set<String> attributeContract,
                                     boolean supportsExtendedContract, AdapterConfigurationGuiDescriptor guiDescriptor,
                                     boolean otherFlag) {
        this.name = name;
        this.attributeContract = attributeContract;
        this.supportsExtendedContract = supportsExtendedContract;
        this.guiDescriptor = guiDescriptor;
    }

    public String getName() {
        return name;
    }

    public Set<String> getAttributeContract() {
        return attributeContract;
    }

    public boolean isSupportsExtendedContract() {
        return supportsExtendedContract;
    }

    public AdapterConfigurationGuiDescriptor getGuiDescriptor() {
        return guiDescriptor;
    }
}
