/*
 * Registers API override instructions with the shared ApiOverrideManager when the feature is
 * enabled, and does nothing when it is disabled.
 */
package logging;

import android.util.Pair;

import com.talrotia.debug.runtime_data_transfer_tools.actions.api_override.ApiOverridingInstruction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import apioverride.ApiOverrideManager;

public class ApiOverrideConfig extends TaggedBase {

    private final List<Pair<Pattern, String>> overrideRules = new ArrayList<>();
    public ApiOverrideConfig(boolean enabled, ApiOverridingInstruction ...apiOverridingInstructions) {
        // The superclass constructor sets enabled, which applyOverrides reads right after.
        super(enabled);
        applyOverrides(apiOverridingInstructions);
    }

    private void applyOverrides(ApiOverridingInstruction ... apiOverridingInstructions) {
        if (!enabled) return;

        // Each instruction is added in the order given; an empty argument list adds none.
        for (ApiOverridingInstruction newValue : apiOverridingInstructions) {
            ApiOverrideManager.getInstance().getApiOverrider().addOverride(null, newValue);
        }
    }
}
