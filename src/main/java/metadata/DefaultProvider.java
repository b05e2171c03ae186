/*
 * Holds one default provider, created as a FutureDepthFragment on the first getDefault call and
 * then returned on each later call.
 */
package metadata;

public abstract class DefaultProvider {


    private static DefaultProvider defaultInstance;

    public static DefaultProvider getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new FutureDepthFragment();
        }
        return defaultInstance;
    }
}
