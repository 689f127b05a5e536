// Stand-in for the Play services task internals: calls a success listener on its executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class SuccessNotifier<TResult> implements CompletionNotifier<TResult> {
    private final Executor executor;
    private final OnSuccessListener<? super TResult> listener;

    SuccessNotifier(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<TResult> task) {
        if (task.isSuccessful()) {
            executor.execute(() -> listener.onSuccess(task.getResult()));
        }
    }
}
