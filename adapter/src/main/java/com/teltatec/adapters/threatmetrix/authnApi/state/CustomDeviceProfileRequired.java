/*
 * Extends the SDK's device-profile-required state model with one extra string property, the risk
 * session ID, which the support class sets before the response is written.
 */
package com.teltatec.adapters.threatmetrix.authnApi.state;

import com.teltatec.sdk.api.authn.model.state.DeviceProfileRequired;

import io.swagger.v3.oas.annotations.media.Schema;

public class CustomDeviceProfileRequired extends DeviceProfileRequired {
    private String riskSessionId;

    @Schema(description = "The ThreatMetrix session ID.")
    public String getRiskSessionId() {
        return riskSessionId;
    }

    public void setRiskSessionId(String riskSessionId) {
        this.riskSessionId = riskSessionId;
    }
}
