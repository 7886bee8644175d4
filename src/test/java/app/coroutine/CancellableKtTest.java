/*
 * Checks that CancellableKt.startCoroutineCancellable runs a block while its Job is active and
 * skips it once the Job is cancelled. start joins the job with a dispatcher that runs work on the
 * calling thread, so the block has either run or been skipped by the time the call returns, and
 * the counter can be read at once.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.Test;

import java.util.concurrent.CancellationException;

public class CancellableKtTest {

    @Test
    public void startedCoroutineRunsUnlessItsJobIsCancelled() {
        // A fresh job with no parent is active, so the block runs exactly once.
        assertEquals(1, start(JobKt.Job((Job) null)));
        CompletableJob cancelled = JobKt.Job((Job) null);
        cancelled.cancel((CancellationException) null);
        assertEquals(0, start(cancelled));
    }

    /** Starts a block on a dispatcher that runs at once and returns how often the block ran. */
    private static int start(Job job) {
        // A one-element array lets the lambda change the count.
        int[] runs = {0};
        // Runnable::run as the executor makes dispatched work run synchronously on this thread.
        CoroutineContext context = job.plus(ExecutorsKt.from(Runnable::run));
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return context;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        // The block counts its own runs; the receiver and the last argument are passed as null.
        CancellableKt.startCoroutineCancellable((receiver, continuation) -> ++runs[0], null, completion, null);
        return runs[0];
    }
}
