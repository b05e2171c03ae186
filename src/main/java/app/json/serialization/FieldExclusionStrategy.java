/*
 * Declares a test that decides whether a field, described by T, is excluded.
 */
package app.json.serialization;

public interface FieldExclusionStrategy<T> {
    boolean shouldSkipField(T fieldInfo);
}
