/*
 * Declares a test that decides whether a method, described by MethodInfo, is excluded.
 */
package app.json.serialization;

import app.json.reflection.MethodInfo;

public interface MethodExclusionStrategy {
    boolean shouldSkipMethod(MethodInfo methodInfo);
}
