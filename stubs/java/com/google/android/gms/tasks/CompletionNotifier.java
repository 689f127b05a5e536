// Stand-in for the Play services task internals: a listener waiting for a task to complete.
package com.google.android.gms.tasks;

interface CompletionNotifier<TResult> {
    void onComplete(Task<TResult> task);
}
