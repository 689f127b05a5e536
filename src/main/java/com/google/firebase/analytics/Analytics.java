/*
 * Exposes event logging by wrapping a MeasurementManager. getInstance takes the analytics object
 * from the context's manager, and logEvent forwards each event name and parameter bundle to that
 * manager's event logger.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.MeasurementManager;

public final class Analytics {
    private final MeasurementManager measurement;

    public Analytics(MeasurementManager measurement) {
        // A null manager is rejected here rather than on the first logEvent.
        Preconditions.checkNotNull(measurement);
        this.measurement = measurement;
    }

    public static Analytics getInstance(Context context) {
        return MeasurementManager.getInstance(context).getAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        this.measurement.getEventLogger().logEvent(name, params);
    }

    public static class EventData {
    }

    public static class EventRecord {
    }

    public static class EventType {
    }
}
