/*
 * Starts coroutines through Kotlin's cancellable dispatch path and routes any failure during
 * start-up back to the completion continuation. Both start methods intercept a continuation and
 * resume it with Unit through resumeCancellableWith. If that throws, resumeWithFailure hands the
 * error to the completion and then rethrows it unchecked, so the caller still sees the exception.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CancellableKt {
    public static void startCoroutineCancellableDefault(Function2 block, Object receiver, Continuation completion, Function1 context, int mask, Object marker) {
        // When the 4 bit of mask is set, the supplied context is ignored and null is passed instead.
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : context);
    }

    /**
     * Resumes the continuation with a failure Result first and then rethrows; because sneakyThrow
     * always throws, the outer throw never runs and only lets the compiler treat the method as
     * ending.
     */
    private static final void resumeWithFailure(Continuation continuation, Throwable th) {
        continuation.resumeWith(ResultKt.createFailure(th));
        throw sneakyThrow(th);
    }

    /**
     * Takes a continuation that already exists, so no coroutine is created here, and passes a null
     * context to the resume.
     */
    public static final void startCoroutineSafely(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 context) {
        try {
            // Builds the coroutine from block with the receiver and completion, then wraps it with
            // any interceptor from its context before dispatch.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, context);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
