package com.belrolio.logistics.model;

/**
 * The four combinations of being on a shift and being on a route.
 */
public enum SystemState {

    /** System state in which the driver is neither on a shift nor on a route. */
    OFF_SHIFT_OFF_ROUTE("OFF_SHIFT_OFF_ROUTE", false, false),

    /**
     * System state in which the driver is on a route but not on a shift.
     */
    OFF_SHIFT_ON_ROUTE("OFF_SHIFT_ON_ROUTE", false, true),

    /** System state in which the driver is on a shift but not on a route. */
    ON_SHIFT_OFF_ROUTE("ON_SHIFT_OFF_ROUTE", true, false),

    /** System state in which the driver is on a shift and is on a route. */
    ON_SHIFT_ON_ROUTE("ON_SHIFT_ON_ROUTE", true, true);

    /** Key identifying this state. */
    public final String key;

    private final boolean onRoute;
    private final boolean onShift;

    /**
     * The constructor takes onShift before onRoute, which is the reverse of the field declaration
     * order.
     */
    SystemState(String key, boolean onShift, boolean onRoute) {
        this.key = key;
        this.onShift = onShift;
        this.onRoute = onRoute;
    }

    public boolean isOnShift() {
        return onShift;
    }

    public boolean isOnRoute() {
        return onRoute;
    }
}
