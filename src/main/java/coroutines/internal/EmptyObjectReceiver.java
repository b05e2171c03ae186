/*
 * ValueReceiver of Object that adds no members of its own.
 */
package coroutines.internal;

import coroutines.flow.ValueReceiver;

public final class EmptyObjectReceiver implements ValueReceiver<Object> {
}
