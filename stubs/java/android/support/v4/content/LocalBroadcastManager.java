// Stand-in for the support LocalBroadcastManager: broadcasts within the process, received on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context context;
    private final List<Registration> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    // One manager per application (a new application, as in each test run, gets a new one).
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // The library keeps its first instance for the whole process, while this one is replaced
        // whenever the application context differs.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registrations.add(new Registration(receiver, filter));
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        registrations.removeIf(r -> r.receiver == receiver);
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        final Handler handler = new Handler(Looper.getMainLooper());
        boolean matched = false;
        for (final Registration r : registrations) {
            if (r.filter.match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                handler.post(() -> r.receiver.onReceive(context, intent));
                matched = true;
            }
        }
        return matched;
    }

    private record Registration(BroadcastReceiver receiver, IntentFilter filter) {
    }
}
