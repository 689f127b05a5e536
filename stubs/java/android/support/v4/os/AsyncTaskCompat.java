// Stand-in for the support AsyncTaskCompat: runs tasks on the framework's parallel pool.
package android.support.v4.os;

import android.os.AsyncTask;

public final class AsyncTaskCompat {
    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
