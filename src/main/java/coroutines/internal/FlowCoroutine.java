/*
 * ScopeCoroutine whose childCancelled returns true for a ChildCancelledException without
 * cancelling itself; any other cause cancels this coroutine through cancelImpl, whose result is
 * returned.
 */
package coroutines.internal;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

final class FlowCoroutine<T> extends ScopeCoroutine<T> {
    @Override
    public boolean childCancelled(Throwable cause) {
        if (cause instanceof ChildCancelledException) {
            return true;
        }
        return cancelImpl$kotlinx_coroutines_core(cause);
    }

    public FlowCoroutine(CoroutineContext context, Continuation<? super T> uCont) {
        super(context, uCont);
    }
}
