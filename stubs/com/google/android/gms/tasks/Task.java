// Stand-in for Google Play services' Task (com.google.android.gms.tasks), which can't be had here; a small
// working replacement used by the Firebase Storage stand-in. The work is done when the task is made; each
// listener is then called on the main looper, the success ones or the failure ones, as the real task calls them.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * This stub is concrete and built directly, whereas the real Task is abstract and comes from
 * TaskCompletionSource or Tasks; it also lacks getResult, isSuccessful and continuations.
 */
public class Task<TResult>
{
    private final TResult result;
    private final Exception exception;

    /** A task that succeeded with result when exception is null, and failed with exception otherwise. */
    public Task(TResult result, Exception exception)
    {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener)
    {
        if (exception == null) post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener)
    {
        if (exception != null) post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    private static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
