/*
 * Holds the outcome of an asynchronous operation that completes once, with either a result or an
 * exception. State changes happen under lock, while listeners are queued in a ListenerQueue and
 * flushed after completion outside the lock. A listener added before completion waits for the
 * flush made by setResult, setException or trySetException. A listener added afterwards is flushed
 * right away.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

final class TaskImpl<TResult> extends Task<TResult> {
    private TResult result;
    private Exception exception;
    private final Object lock = new Object();
    private final ListenerQueue<TResult> listeners = new ListenerQueue<>();
    private boolean complete;

    private final void checkComplete() {
        Preconditions.checkState(this.complete, "Task is not yet complete");
    }

    private final void checkNotComplete() {
        Preconditions.checkState(!this.complete, "Task is already complete");
    }

    private final void flushIfComplete() {
        synchronized(this.lock) {
            if(!this.complete) {
                return;
            }
        }

        // Flushed outside the lock so that listener code never runs while the lock is held.
        this.listeners.flush(this);
    }

    @Override
    public final Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        this.listeners.add(new FailureNotifier(executor, listener));
        this.flushIfComplete();
        return this;
    }

    @Override
    public final Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.listeners.add(new SuccessNotifier(executor, listener));
        this.flushIfComplete();
        return this;
    }

    public void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized(this.lock) {
            // A second completion throws IllegalStateException; trySetException is the variant
            // that returns false instead.
            this.checkNotComplete();
            this.complete = true;
            this.exception = exception;
        }

        this.listeners.flush(this);
    }

    public void setResult(TResult result) {
        synchronized(this.lock) {
            this.checkNotComplete();
            this.complete = true;
            // null is allowed as a result, and isSuccessful still reports true because it checks
            // only exception.
            this.result = result;
        }

        this.listeners.flush(this);
    }

    @Override
    public final boolean isSuccessful() {
        synchronized(this.lock) {
            // Before completion this is false, the same as for a failed task.
            return this.complete && this.exception == null;
        }
    }

    @Override
    public final TResult getResult() {
        synchronized(this.lock) {
            this.checkComplete();
            if(this.exception != null) {
                // A failure surfaces wrapped in RuntimeExecutionException. Calling this before
                // completion throws IllegalStateException from checkComplete.
                throw new RuntimeExecutionException(this.exception);
            } else {
                return this.result;
            }
        }
    }

    public boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized(this.lock) {
            if(this.complete) {
                return false;
            } else {
                this.complete = true;
                this.exception = exception;
            }
        }

        this.listeners.flush(this);
        return true;
    }

    @Override
    public final Exception getException() {
        synchronized(this.lock) {
            // Returns null both while pending and after a success.
            return this.exception;
        }
    }
}
