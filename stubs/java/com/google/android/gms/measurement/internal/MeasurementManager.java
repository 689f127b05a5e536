// Stand-in for the Play services measurement service behind Analytics: each event is logged.
package com.google.android.gms.measurement.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.Analytics;

public final class MeasurementManager {
    private static MeasurementManager instance;

    private final Analytics analytics = new Analytics(this);
    private final EventLogger eventLogger = new EventLogger();

    public static synchronized MeasurementManager getInstance(Context context) {
        if (instance == null) {
            instance = new MeasurementManager();
        }
        return instance;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    public static final class EventLogger {
        public void logEvent(String name, Bundle params) {
            Log.i("Analytics", "event " + name + (params == null ? "" : " " + params));
        }
    }
}
