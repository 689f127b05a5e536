/*
 * Runs the Intent of each start request on a single background HandlerThread, one at a time, by
 * posting it as a Message to a handler bound to that thread's Looper. onCreate creates the thread
 * and handler, onStartCommand queues each intent, and onDestroy quits the looper.
 */
package com.belrolio.logistics.background;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Preconditions;

abstract class WorkerService extends Service {
    private String serviceName;
    private volatile ServiceHandler handler;
    private volatile Looper looper;

    public WorkerService(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("IntentService[" + serviceName + "]");
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        looper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY lets Android restart the service after it is killed, and the intent
        // delivered on such a restart can be null.
        return START_STICKY;
    }

    protected abstract void onHandleIntent(Intent intent);

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Preconditions.checkNotNull(msg);
            // Subclasses receive intents in start order on the worker thread, so a long
            // onHandleIntent delays the ones after it.
            onHandleIntent((Intent) msg.obj);
        }
    }
}
