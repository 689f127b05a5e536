// Stand-in for the Play services task internals: calls a failure listener on its executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class FailureNotifier<TResult> implements CompletionNotifier<TResult> {
    private final Executor executor;
    private final OnFailureListener listener;

    FailureNotifier(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<TResult> task) {
        if (!task.isSuccessful()) {
            executor.execute(() -> listener.onFailure(task.getException()));
        }
    }
}
