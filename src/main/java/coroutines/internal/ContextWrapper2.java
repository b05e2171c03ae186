/*
 * CoroutineContext that carries a Throwable alongside another context and forwards every context
 * operation unchanged to that delegate, so it acts like the delegate while exposing cause.
 */
package coroutines.internal;

import coroutines.CoroutineContext;
import functions.Function2;

public final class ContextWrapper2 implements CoroutineContext {
    /**
     * This value is only stored and exposed; none of the forwarded methods read it.
     */
    public final Throwable cause;
    private final CoroutineContext delegate;

    public ContextWrapper2(Throwable cause, CoroutineContext delegate) {
        this.cause = cause;
        this.delegate = delegate;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return this.delegate.fold(initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return this.delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return this.delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return this.delegate.plus(context);
    }
}
