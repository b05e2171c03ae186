package apioverride;

import com.talrotia.debug.runtime_data_transfer_tools.actions.api_override.ApiOverridingInstruction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Debug tool: keeps the API overriding instructions registered (by an enabled ApiOverrideConfig).
 * Disabled configs register none.
 */
public class ApiOverrideManager {

    private static final ApiOverrideManager INSTANCE = new ApiOverrideManager();
    private final ApiOverrider apiOverrider = new ApiOverrider();

    public static ApiOverrideManager getInstance() {
        return INSTANCE;
    }

    public ApiOverrider getApiOverrider() {
        return apiOverrider;
    }

    public static class ApiOverrider {
        private final List<ApiOverridingInstruction> overrides =
                Collections.synchronizedList(new ArrayList<ApiOverridingInstruction>());

        /** Adds an instruction after the others (the key is not used). */
        public void addOverride(String key, ApiOverridingInstruction instruction) {
            overrides.add(instruction);
        }

        public List<ApiOverridingInstruction> getOverrides() {
            return overrides;
        }
    }
}
