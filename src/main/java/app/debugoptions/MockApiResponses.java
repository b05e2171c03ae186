package app.debugoptions;

import com.talrotia.debug.runtime_data_transfer_tools.actions.api_override.ApiOverridingInstruction;

/**
 * Mock API responses a debug build may register (DebugFlags.defaultPackageOption, off). None are
 * kept here: the app talks to its servers.
 */
public class MockApiResponses {

    public static class OverrideRegistry {
        public static final ApiOverridingInstruction[] allOverrides = new ApiOverridingInstruction[0];
    }
}
