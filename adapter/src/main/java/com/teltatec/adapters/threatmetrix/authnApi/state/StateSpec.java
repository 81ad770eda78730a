/*
 * Defines the adapter's device-profile-required state spec. It is built from the SDK's common
 * template, uses CustomDeviceProfileRequired as its model class and allows only the
 * continue-authentication action.
 */
package com.teltatec.adapters.threatmetrix.authnApi.state;

import com.teltatec.sdk.api.authn.common.CommonActionSpec;
import com.teltatec.sdk.api.authn.common.CommonStateSpec;
import com.teltatec.sdk.api.authn.spec.AuthnStateSpec;

public class StateSpec {
    public static final AuthnStateSpec<CustomDeviceProfileRequired> DEVICE_PROFILE_REQUIRED =
        new AuthnStateSpec.Builder<CustomDeviceProfileRequired>()
            .template(CommonStateSpec.DEVICE_PROFILE_REQUIRED, CustomDeviceProfileRequired.class)
            .action(CommonActionSpec.CONTINUE_AUTHENTICATION)
            .build();
}
