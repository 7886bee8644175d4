package app.coroutine;

import ac.o_2;
import ac.p_2;
import ac.v_2;

import ec.d_2;

import fc.b_2;

import lc.l_2;

import yc.i_2;

public abstract class CancellableKt {
    public static void startCoroutineCancellableDefault(lc.p_2 block, Object receiver, d_2 completion, l_2 context, int i, Object obj) {
        // When bit 4 of i is set, the supplied context is ignored and null is passed instead.
        startCoroutineCancellable(block, receiver, completion, (i & 4) != 0 ? null : context);
    }

    private static final void resumeWithFailure(d_2 continuation, Throwable th) {
        o_2.a_2 companion = o_2.b;
        continuation.resumeWith(o_2.b(p_2.a(th)));
        // The completion is resumed with a value built from th, and then th is rethrown. This
        // method never returns normally.
        throw sneakyThrow(th);
    }

    public static final void startCoroutineSafely(d_2 continuation, d_2 completion) {
        try {
            d_2 intercepted = b_2.b(continuation);
            o_2.a_2 companion = o_2.b;
            i_2.c(intercepted, o_2.b(v_2.a), null, 2, null);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    public static final void startCoroutineCancellable(lc.p_2 receiver, Object receiver1, d_2 completion, l_2 context) {
        try {
            d_2 intercepted = b_2.b(b_2.a(receiver, receiver1, completion));
            o_2.a_2 companion = o_2.b;
            i_2.b(intercepted, o_2.b(v_2.a), context);
        } catch (Throwable th) {
            // A throwable from building or starting the coroutine is sent to completion and then
            // propagates to the caller.
            resumeWithFailure(completion, th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so checked exceptions pass through undeclared. The
        // return type lets callers write throw.
        throw (T) thrown;
    }
}
