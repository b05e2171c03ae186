/*
 * Abstract base whose subclasses apply settings from a ConfigSource.
 */
package security.keys;

import security.provider.ConfigSource;

public abstract  class Configurer {

    public abstract void configure(ConfigSource source);
}
