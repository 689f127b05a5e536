/*
 * Carries out route transitions for the current truck. It starts a route by saving a RouteBuilder,
 * ends every open route at a site, and ends only the compartments the user selected, leaving the
 * other builders on route. Each path changes the shared SystemState through SystemStateManager,
 * writes driving and fluid logs, and updates the ShiftBuilder's empty flag. Unless the upload is
 * skipped, it then starts UploadDataService and sends a local START_ROUTE or END_ROUTE broadcast.
 * Starting a route holds SystemStateManager.stateLock; the end-route methods do not take it.
 */
package com.belrolio.logistics.operations;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.log.DrivingTruckLog;
import com.belrolio.logistics.log.FluidTruckLog;
import com.belrolio.logistics.log.MessageUtil;
import com.belrolio.logistics.model.FluidType;
import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.RouteBuilder;
import com.belrolio.logistics.model.ShiftBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.SiteAction;
import com.belrolio.logistics.model.SystemState;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.model.TruckCompartmentContents;

import java.util.ArrayList;
import java.util.List;

public class RouteActions {

    /**
     * Helper method that wraps all route ending calls. Ends the current routes
     * for all compartments. If site action specified will process that action
     * and/or change truck/site status.
     */
    public static void endRoute(Site atSite, SiteAction atAction) {
        // endRoute does not check the current state. It logs and ends whatever builders exist,
        // then always moves to ON_SHIFT_OFF_ROUTE.
        DrivingTruckLog.createLog(DrivingTruckLog.LogType.END_ROUTE);

        // Each builder is saved as a finished point, and a drop-off log records its fluid name and
        // barrels hauled.
        for (RouteBuilder builder : RouteBuilder.getInstances()) {
            builder.end(atSite).build().save();
            FluidTruckLog.createLog(FluidTruckLog.LogType.DropOff, atSite,
                    builder.getFluidType().getName(), builder.getBarrelsHauled());

            //Commit pending site action
            if (atAction != null) {
                // The current job is fetched once per builder, so onSiteAction runs once for each
                // fluid type being carried.
                Job curJob = JobDao.getInstance().getCurrentJob();
                curJob.onSiteAction(atAction, builder.getFluidType(), atSite);
            }
        }

        // The persisted builders are cleared only after every one has been saved.
        PersistedList.CurrentRouteBuilder.clear();
        SystemStateManager.setSystemState(SystemState.ON_SHIFT_OFF_ROUTE);
        // Ending every route leaves the truck marked empty for the shift.
        ShiftBuilder.getInstance().setEmpty(true).save();

        Context ctx = ShaleApplication.getInstance();
        // The upload service is started before the local END_ROUTE broadcast is sent.
        ctx.startService(new Intent(ctx, UploadDataService.class));
        final Intent endRouteIntent = new Intent("com.belrolio.logistics.action.END_ROUTE");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(endRouteIntent);
        MessageUtil.addMessage("Route Saved.");
    }

    /**
     * Helper method to perform a partial point transaction.
     */
    public static void endPartialRoute(final Site atSite, final Location location, double barrelsHauled,
            final long fluidTypeId, final List<TruckCompartmentContents> compartments) {
        // Delegates with uploading on.
        endPartialRouteWithUpload(atSite, location, barrelsHauled, true, fluidTypeId, compartments);
    }

    /**
     * Same as above but adjustable for uploading.
     */
    public static void endPartialRouteWithUpload(final Site atSite, final Location location, double barrelsHauled,
            final boolean upload, final long fluidTypeId, final List<TruckCompartmentContents> compartments) {
        checkNotNull(atSite);
        checkNotNull(location);

        boolean fullLoad;
        double barrelsLeftInTruck = barrelsHauled;

        // This is an exact double comparison. With 120 barrels in the truck, hauling 120 is a full
        // load and 80 is a partial load.
        if (barrelsLeftInTruck == RouteBuilder.getTotalBarrelsInTruck()) {
            fullLoad = true;
        } else {
            fullLoad = false;
        }

        final SystemState systemState = SystemStateManager.getSystemState();
        // Only ON_SHIFT_ON_ROUTE is accepted; every other state throws before anything is logged
        // or saved.
        switch (systemState) {
            case ON_SHIFT_ON_ROUTE:
                if (fullLoad) {
                    // A full load moves the state off route before the builders are processed.
                    SystemStateManager.setSystemState(SystemState.ON_SHIFT_OFF_ROUTE);
                }

                DrivingTruckLog.createLog(DrivingTruckLog.LogType.END_ROUTE);

                final List<RouteBuilder> routeBuilders = RouteBuilder.getInstances();
                final List<RouteBuilder> remainingRouteBuilders = new ArrayList<>();

                // Create list of all billable points.
                for (RouteBuilder builder : routeBuilders) {
                    // A builder is considered only while barrels remain and its fluid type
                    // matches. Example with 100 barrels hauled: builder A has 60 in the selected
                    // compartments out of 60, so it is ended and 40 remain. Builder B has 40
                    // selected out of 80, so it is saved as partial, stays on route, and 0 remain.
                    // Builder C is then skipped.
                    if ((barrelsLeftInTruck > 0) && builder.getFluidType().getId() == fluidTypeId) {
                        // Get amount of fluid being used by selected compartments during this route.
                        final double barrelsHauledForSelectedCompartments = builder.getBarrelsHauledForSelectedCompartments(
                                compartments);

                        if (barrelsHauledForSelectedCompartments > 0) {
                            // This route builder has been selected, if non zero.
                            if (barrelsHauledForSelectedCompartments == builder.getBarrelsHauled()) {
                                // Route builder has selected all its compartments. Write point.
                                builder.end(
                                        atSite, barrelsHauledForSelectedCompartments, compartments).build().save();
                            } else {
                                // Save the partial point and keep the builder on route.
                                builder.partialBuild(atSite, barrelsHauledForSelectedCompartments, compartments).save();
                                // A partially emptied builder stays on route, holding its
                                // unselected compartments.
                                remainingRouteBuilders.add(builder);
                            }
                            // Subtracts what this builder delivered, so later builders are skipped
                            // once the hauled amount is used up.
                            barrelsLeftInTruck -= barrelsHauledForSelectedCompartments;
                        } else {
                            // Not selected. Add to remaining builders.
                            remainingRouteBuilders.add(builder);
                        }
                    } else {
                        // Builders of other fluid types, and any builder reached after the barrels
                        // run out, stay on route unchanged.
                        remainingRouteBuilders.add(builder);
                    }
                }
                // Persist the builders that are still on route.
                RouteBuilder.update(remainingRouteBuilders);

                // The truck is marked empty only on a full load; after a partial drop it keeps its
                // non-empty flag.
                if (fullLoad) {
                    ShiftBuilder.getInstance().setEmpty(true).save();
                }

                // Perform data upload if requested.
                if (upload) {
                    // When upload is false, no service starts, no broadcast is sent and no "Route
                    // Saved." message is added.
                    final Context ctx = ShaleApplication.getInstance();
                    ctx.startService(new Intent(ctx, UploadDataService.class));
                    final Intent endRouteIntent = new Intent("com.belrolio.logistics.action.END_ROUTE");
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(endRouteIntent);
                    MessageUtil.addMessage("Route Saved.");
                }
                break;
            case ON_SHIFT_OFF_ROUTE:
            case OFF_SHIFT_OFF_ROUTE:
            case OFF_SHIFT_ON_ROUTE:
            default:
                throw new IllegalStateException("called endRoute while off route or off shift");
        }
    }

    /**
     * Check if currently on route.
     */
    public static boolean isOnRoute() {
        // Delegates to the persisted SystemState.
        return SystemStateManager.getSystemState().isOnRoute();
    }

    /**
     * Begin a new route in the current truck with the specified compartments.
     */
    public static void startRoute(Site site, FluidType fluidType, Location location,
            double barrelsBeforeLoading, List<TruckCompartmentContents> compartments) {
        // Delegates with uploading on.
        startRouteWithUpload(site, fluidType, location, barrelsBeforeLoading, true, compartments);
    }

    /**
     * Same as above, with the option to skip the data upload.
     */
    public static void startRouteWithUpload(Site site, FluidType fluidType, Location location,
            double barrelsBeforeLoading, boolean upload, List<TruckCompartmentContents> compartments) {
        checkNotNull(site);
        checkNotNull(fluidType);
        checkNotNull(location);
        // The hauler and operator ids are read before the fluid check and outside the lock.
        final long haulerAccountId = AccountDao.getInstance().getCurrentHauler().getId();
        final long operatorAccountId = AccountDao.getInstance().getCurrentOperatorId();

        // FluidType.NONE is rejected before any state changes.
        if (fluidType.equals(FluidType.NONE)) {
            throw new IllegalStateException("called start route without an actual fluid type");
        }

        // This is the same lock used by ShiftActions and SystemStateManager.updateLocation. The
        // state is set to on route whatever it was before, including when off shift.
        synchronized (SystemStateManager.stateLock) {
            SystemStateManager.setSystemState(SystemState.ON_SHIFT_ON_ROUTE);

            final Truck truck = TruckRepository.getInstance().getCurrentTruck();
            DrivingTruckLog.createLog(DrivingTruckLog.LogType.START_ROUTE);

            final String driverName = ShiftBuilder.getInstance().getDriverName();
            // With no current truck the state still changes to on route, but no RouteBuilder is
            // saved.
            if (truck != null) {
                new RouteBuilder(truck, site, fluidType, driverName,
                        barrelsBeforeLoading, haulerAccountId, operatorAccountId, compartments).save();
            }

            // Starting a route always marks the truck non-empty.
            ShiftBuilder.getInstance().setEmpty(false).save();

            if (upload) {
                final Context context = ShaleApplication.getInstance();
                context.startService(new Intent(context, UploadDataService.class));
                final Intent route = new Intent("com.belrolio.logistics.action.START_ROUTE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(route);
            }
        }
    }
}
