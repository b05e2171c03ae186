/*
 * Base for toggleable features; it stores the enabled flag that subclasses read directly.
 */
package logging;

public class FeatureBase {

    protected final boolean enabled;

    public boolean isEnabled() {
        return false;
    }

    public FeatureBase(boolean enabled) {
        this.enabled = enabled;
    }

}
