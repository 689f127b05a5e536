// Stand-in for the Play services task internals: listeners waiting for a task; each is run once by a flush.
package com.google.android.gms.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

final class ListenerQueue<TResult> {
    private final Queue<CompletionNotifier<TResult>> queue = new ArrayDeque<>();

    synchronized void add(CompletionNotifier<TResult> notifier) {
        queue.add(notifier);
    }

    void flush(Task<TResult> task) {
        CompletionNotifier<TResult> notifier;
        while ((notifier = poll()) != null) {
            notifier.onComplete(task);
        }
    }

    private synchronized CompletionNotifier<TResult> poll() {
        return queue.poll();
    }
}
