/*
 * Exposes the on-route flag by delegating straight to RouteActions.isOnRoute, with no state of its
 * own.
 */
package com.belrolio.logistics.tracking;

import com.belrolio.logistics.operations.RouteActions;

/**
 * The current on-route state.
 */
public class RouteTracker {

    public static boolean isOnRoute() {
        return RouteActions.isOnRoute();
    }
}
