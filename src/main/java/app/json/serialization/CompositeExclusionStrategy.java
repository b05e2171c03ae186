/*
 * Combines several method exclusion strategies into one that skips a method as soon as any member
 * asks to, checking members in iteration order; with no members nothing is skipped.
 */
package app.json.serialization;

import app.json.reflection.MethodInfo;

import java.util.ArrayList;
import java.util.Collection;

public final class CompositeExclusionStrategy implements MethodExclusionStrategy {
    private final Collection<MethodExclusionStrategy> strategies;

    public CompositeExclusionStrategy(Collection<MethodExclusionStrategy> collection) {
        // Copied, so later changes to the caller's collection do not alter the composite.
        this.strategies = new ArrayList<>(collection);
    }

    public boolean shouldSkipMethod(MethodInfo methodInfo) {
        for (MethodExclusionStrategy strategy : this.strategies) {
            if (strategy.shouldSkipMethod(methodInfo)) {
                return true;
            }
        }
        return false;
    }
}
