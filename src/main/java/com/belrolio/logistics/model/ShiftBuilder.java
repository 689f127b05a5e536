package com.belrolio.logistics.model;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.log.TruckLog;
import com.belrolio.logistics.ui.util.Clock;

import java.util.ArrayList;
import java.util.List;

/** Builder used for building a shift */
public final class ShiftBuilder extends TruckTimeline.Builder<ShiftBuilder, Shift> {
    /** Logs added to this shift. */
    private List<TruckLog> logs;

    /**
     * True while the truck is in an empty run; flips only through setEmpty, so a repeated call
     * with the same state changes nothing.
     */
    private boolean isEmpty;
    /**
     * Start of the current empty run; meaningful only while isEmpty is true.
     */
    private long lastEmptyTimestamp;
    /**
     * Total empty-run time in ms, passed to Shift on build. It begins at 1, not 0, so a shift with
     * no empty time still reports 1.
     */
    private long emptyRunDuration;

    public ShiftBuilder(Truck truck, Site site, String driverName, long haulerId, long operatorId) {
        this(truck, site, driverName, Clock.now(), haulerId, operatorId);
    }

    public ShiftBuilder(Truck truck, Site site, String driverName, long startDateMs, long haulerId, long operatorId) {
        super(truck, site, driverName, startDateMs, haulerId, operatorId);
        Preconditions.checkNotNull(driverName);
        isEmpty = true; // start empty
        emptyRunDuration = 1;
        // Starting empty at the shift start means the first switch to full counts time from the
        // start of the shift.
        lastEmptyTimestamp = startDateMs; // empty run starts at the shift start
        logs = new ArrayList<>();
    }

    @Override
    public Shift build() {
        // build needs an end date and end site, so it refuses a builder that was never ended.
        if (!hasEnded()) {
            throw new IllegalStateException("end was never called on builder");
        }
        return new Shift(getTruck(), getStartSite(), getEndSite(), getStartDate().getTime(), getEndDate().getTime(),
                getIdleDuration(), getDistance(), getDriverName(), emptyRunDuration, getHaulerId(), getOperatorId());
    }

    @Override
    public synchronized ShiftBuilder end(Site site) {
        return end(site, Clock.now());
    }

    @Override
    public synchronized ShiftBuilder end(Site site, long timestamp) {
        // The parent records the end first; the setEmpty(false) that follows closes any open empty
        // run at the same timestamp, so that time is counted in emptyRunDuration.
        super.end(site, timestamp);
        setEmpty(false, timestamp);
        return this;
    }

    public static ShiftBuilder getInstance() {
        // Returns the builder persisted by save(); only ShiftBuilders are stored in that list.
        return PersistedList.CurrentShiftBuilder.first();
    }

    public List<TruckLog> getLogs() {
        // Returns a copy, so callers cannot change the shift's own log list.
        return new ArrayList<>(logs);
    }

    public ShiftBuilder addLog(TruckLog log) {
        Preconditions.checkNotNull(log);
        // logs can be null if the builder was restored without the field, since the constructor
        // always creates it.
        if (logs == null) {  // recreate the list if it is missing
            logs = new ArrayList<>();
        }
        logs.add(log);
        return this;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("truck id/name", getTruck().getId() + " " + getTruck().getTruckName())
                .add("startDate", getStartDate())
                .add("endDate", getEndDate())
                .add("idleDuration (ms)", getIdleDuration())
                .add("distance (m)", getDistance())
                .add("startSite id/name", getStartSite().getId() + " " + getStartSite().getName())
                .add("endSite id/name", getEndSite().getId() + " " + getEndSite().getName())
                .toString();
    }

    @Override
    protected ShiftBuilder getThis() {
        return this;
    }

    @Override
    public void save() {
        PersistedList.CurrentShiftBuilder.set(this);
    }

    /**
     * Set whether or not the truck is considered empty. Switching from empty to full adds the
     * elapsed empty time to {@link #emptyRunDuration}.
     *
     * @param isEmpty {@code true} if truck is empty
     * @return this
     */
    public ShiftBuilder setEmpty(boolean isEmpty) {
        return setEmpty(isEmpty, Clock.now());
    }

    /**
     * Same as {@link #setEmpty(boolean)} only it takes in an explicit timestamp
     *
     * @param isEmpty   {@code true} if truck is empty
     * @param timestamp timestamp of when the truck was considered empty/full
     */
    public ShiftBuilder setEmpty(boolean isEmpty, long timestamp) {
        Preconditions.checkNotNull(timestamp);
        if (this.isEmpty != isEmpty) { // empty or full state has changed
            this.isEmpty = isEmpty;
            if (isEmpty) {
                lastEmptyTimestamp = timestamp; // Start counting time since last empty run
            } else {
                // For example, empty at 1,000 and full at 61,000 adds 60,000 ms. An earlier
                // timestamp than lastEmptyTimestamp would subtract time.
                emptyRunDuration += (timestamp - lastEmptyTimestamp); // Add to empty runs time
            }
        }
        return this;
    }
}
