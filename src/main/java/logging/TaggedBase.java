/*
 * Adds a public log tag to the enabled flag, with a built-in default when none is given.
 */
package logging;

public class TaggedBase extends FeatureBase {

    public String tag;

    public TaggedBase(boolean enabled) {
        super(enabled);
        this.tag = "Morgan-2021_08_20";
    }

    public TaggedBase(boolean enabled, String tag) {
        super(enabled);
        this.tag = tag;
    }
}
