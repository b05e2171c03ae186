/*
 * Holds three shared Symbol instances, named DONE, NULL and UNINITIALIZED, for use as marker
 * values.
 */
package coroutines.internal;

import kotlinx.coroutines.internal.Symbol;

public final class CoroutineSentinels {
    public static final Symbol doneMarker = new Symbol("DONE");
    public static final Symbol nullMarker = new Symbol("NULL");
    public static final Symbol uninitializedMarker = new Symbol("UNINITIALIZED");
}
