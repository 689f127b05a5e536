package com.belrolio.logistics.model;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.MoreObjects;
import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.log.MessageUtil;
import com.belrolio.logistics.model.TruckCompartmentContents.FluidContent;
import com.belrolio.logistics.operations.SystemStateManager;
import com.belrolio.logistics.ui.util.Clock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builder that creates or updates a {@link Route}. Can "partially-build" a route
 * by dividing it into multiple sub-routes {@link Route}
 * 
 */
public final class RouteBuilder extends TruckTimeline.Builder<RouteBuilder, Route> {

    /**
     * Fixed for the builder's lifetime; one builder tracks one fluid, so a mixed load uses several
     * builders.
     */
    private final FluidType fluidType;
    private double barrelsHauled;    

    /**
     * Per-compartment fluid on the truck, edited in place by end and partialBuild; it may be null
     * until getTruckCompartmentContentsList creates it.
     */
    private List<TruckCompartmentContents> truckCompartmentContentsList; // Stores the amount of fluid in each compartment of the truck.

    public RouteBuilder(Truck truck, Site startSite, FluidType fluidType, String driverName, Double barrelsHauled, long haulerId, long operatorId, List<TruckCompartmentContents> truckCompartmentContentList) {
        // The route starts now.
        this(truck, startSite, fluidType, driverName, Clock.now(), barrelsHauled, haulerId, operatorId, truckCompartmentContentList);
    }

    public RouteBuilder(Truck truck, Site startSite, FluidType fluidType, String driverName, long startTimestamp, Double barrelsHauled, long haulerId,
            long operatorId,
            List<TruckCompartmentContents> truckCompartmentsContentsList) {
        super(truck, startSite, driverName, startTimestamp, haulerId, operatorId);
        checkNotNull(fluidType);
        // Sentinel sites are rejected at both ends of a route; end() applies the same rule to the
        // end site.
        checkArgument(!startSite.equals(Site.NO_SITE), "route must be built with an actual startSite");
        this.fluidType = fluidType;
        this.barrelsHauled = barrelsHauled;
        truckCompartmentContentsList = truckCompartmentsContentsList;
    }

    @Override
    public Route build() {
        // build() only works after end(), because it needs the end site and end date.
        checkState(hasEnded(), "end was never called on builder");
        return new Route(getTruck(), getStartSite(), getEndSite(), getStartDate().getTime(), getEndDate().getTime(), getIdleDuration(), getDistance(), getFluidType(),
                getDriverName(), barrelsHauled, getHaulerId(), getOperatorId());
    }

    /**
     * Complete the route builder by adding a {@link Site} for the route. Sets the end date of the
     * route to the current time.
     * <p>
     * NOTE: Does not save, call {@link #save()}
     * 
     * @param endSite Th endSite. CANNOT be null.
     * @param barrelsHauled
     * @param truckCompartmentsContentsList
     * @return Returns this for chaining calls
     */
    public synchronized RouteBuilder end(Site endSite, double barrelsHauled,  List<TruckCompartmentContents> truckCompartmentsContentsList) {
        return end(endSite, barrelsHauled, Clock.now(), truckCompartmentsContentsList);
    }

    /**
     * Complete the route builder by adding a {@link Site} for the route.
     * <p>
     * NOTE: Does not save, call {@link #save()}
     * 
     * @param endSite Th endSite. CANNOT be null
     * @param endDate The time in epoch milliseconds
     * @param barrelsHauled
     * @param truckCompartmentsContentsList
     * @return Returns this for chaining calls
     */
    public synchronized RouteBuilder end(Site endSite, double barrelsHauled, long endDate,  List<TruckCompartmentContents> truckCompartmentsContentsList) {
        checkNotNull(endSite);
        // endDate is a primitive long, so it is boxed here and this check never fails.
        checkNotNull(endDate);
        checkArgument(!endSite.equals(Site.NO_SITE), "route must be built with an actual endSite");
        // Zero or negative barrels are rejected before any compartment is changed.
        checkArgument(barrelsHauled > 0, "barrels must be positive");
        
        // Update amount of fluid in each compartment of the truck.
        updateTruckCompartmentList(truckCompartmentsContentsList, barrelsHauled);
        
        // Marks the route as ended
        super.end(endSite, endDate);
        this.barrelsHauled = barrelsHauled;
        return this;
    }

    /**
     * The barrels hauled on this route
     * 
     * @return
     */
    public double getBarrelsHauled() {
        return barrelsHauled;
    }

    /**
     * For each compartment present in both lists, adds min(previous content, -change), taking the
     * change as negative for an offload. Example: previous 80 and change -100 gives 80; previous
     * 80 and change -30 gives 30.
     */
    public double getBarrelsHauledForSelectedCompartments(List<TruckCompartmentContents> truckCompartmentsContentsList) {
        double totalBarrelsHauled = 0;
        for (TruckCompartmentContents tcc : truckCompartmentsContentsList) {
            for (TruckCompartmentContents tccPrev : getTruckCompartmentContentsList()){
                if (tccPrev.getCompartmentId() == tcc.getCompartmentId()) {
                    // Only the first FluidContent of each compartment is read; an entry with an
                    // empty content list throws.
                    double previousBarrels = tccPrev.getFluidsContent().get(0).getBarrels();
                    double barrels = tcc.getFluidsContent().get(0).getBarrels();
                    if (previousBarrels > -barrels) {
                        totalBarrelsHauled = totalBarrelsHauled - barrels;
                    } else {
                        totalBarrelsHauled = totalBarrelsHauled + previousBarrels;
                    }                                    
                }
            }            
        }       

        return totalBarrelsHauled;
    }

    public static RouteBuilder getFirstBuilder() {
        List<RouteBuilder> builders = getInstances();
        // Returns null when no builders are persisted, so callers must check.
        return builders.size() > 0 ? builders.get(0) : null;
    }

    /**
     * The type of fluid this route hauled
     * 
     * @return
     */
    public FluidType getFluidType() {
        return fluidType;
    }

    /**
     * Removes, in place, compartments whose first fluid entry is exactly 0.
     */
    private void minimizeCompartmentList(List<TruckCompartmentContents> tccList) {
        Iterator<TruckCompartmentContents> it = tccList.iterator();
        while (it.hasNext()) {
            TruckCompartmentContents tcc = it.next();
            double barrels = tcc.getFluidsContent().get(0).getBarrels();
            if (barrels == 0) {
                // Removes the compartment since it is empty.
                it.remove();
            }
        }
    }

    public static List<RouteBuilder> getInstances() {
        List<RouteBuilder> builders = PersistedList.CurrentRouteBuilder.getList();

        // Builders are ordered oldest start first, so index 0 is the earliest route still on the
        // truck.
        Collections.sort(builders, new Comparator<RouteBuilder>() {

            @Override
            public int compare(RouteBuilder lhs, RouteBuilder rhs) {
                if (lhs.getStartTimestamp() < rhs.getStartTimestamp()) {
                    return -1;
                } else if (lhs.getStartTimestamp() == rhs.getStartTimestamp()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return builders;
    }

    /* Returns total barrels of a given fluid on the truck from a given Compartment */
    public static double getTotalBarrelsInTruckForSelectedFluidAndCompartment(long fluidTypeId, long compartmentId) {
        double barrels = 0;
        List<RouteBuilder> routeBuilders = RouteBuilder.getInstances();
        for (RouteBuilder routeBuilder : routeBuilders) {
            if (routeBuilder.getFluidType().getId() == fluidTypeId) {

                // Each of the builder's compartments is compared, and the barrels the builder has
                // in the matching one are added.
                for (TruckCompartmentContents tcc : routeBuilder.getTruckCompartmentContentsList()) {
                    if (tcc.getCompartmentId() == compartmentId) {
                        barrels += tcc.getFluidsContent().get(0).getBarrels();
                    }
                }

            }
        }
        return barrels;
    }

    /* Returns the total number of barrels on the truck */
    public static double getTotalBarrelsInTruck(){
        double trucksBarrels = 0;
        List<RouteBuilder> builders = getInstances();
        for (RouteBuilder rb : builders) {
            trucksBarrels += rb.getBarrelsHauled();
        }
        return trucksBarrels;
    }

    public List<TruckCompartmentContents> getTruckCompartmentContentsList() {
        if (truckCompartmentContentsList == null) {
            truckCompartmentContentsList = new ArrayList<TruckCompartmentContents>();
        } 
        return truckCompartmentContentsList;
    }

    /**
     * "Partially" builds a route from this {@link RouteBuilder}. This method is used to divide one {@link Route}
     * into multiple {@link Route}s. This method does the following:
     * <li> Subtracts the # of barrels passed to it from the {@link RouteBuilder} internal count of barrels hauled
     * <li> Updates the amount of fluid in each compartment of the truck
     * <p/>
     * Does NOT end a route.
     * 
     * @param endSite
     * @param barrelsHauled
     * @return
     */
    public Route partialBuild(Site endSite, double barrelsHauled,  List<TruckCompartmentContents> truckCompartmentsContentsList) {                                                                        

        // Subtracts barrels in this route builder for the barrels getting "offloaded"
        this.barrelsHauled -= barrelsHauled;

        // Update amount of fluid in each compartment of the truck.
        updateTruckCompartmentList(truckCompartmentsContentsList, barrelsHauled);

        // A partial route ends now and reuses the builder's full idle duration and distance, not a
        // share of them.
        return new Route(getTruck(), getStartSite(), endSite, getStartDate().getTime(), Clock.now(), getIdleDuration(), getDistance(), getFluidType(), getDriverName(),
                barrelsHauled, getHaulerId(), getOperatorId());
    }    

    @Override
    protected RouteBuilder getThis() {
        return this;
    }

    @Override
    public void save() {
        PersistedList.CurrentRouteBuilder.add(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("truck id/name", getTruck().getId() + " " + getTruck().getTruckName())
                .add("startDate", getStartDate())
                .add("endDate", getEndDate())
                .add("idleDuration (ms)", getIdleDuration())
                .add("distance (m)", getDistance())
                .add("startSite id/name", getStartSite().getId() + " " + getStartSite().getName())
                .add("endSite id/name", getEndSite().getId() + " " + getEndSite().getName())
                .add("waterType id", getFluidType().getId() + " " + getFluidType().getName())
                .toString();
    }

    /**
     * Clears all {@link RouteBuilder} from current instances
     */
    public static void dropCurrentRoutes() {
        // getFirstBuilder() returns null with no builders; nothing is loaded then, so no message.
        if (getFirstBuilder() != null) {
            MessageUtil.addMessage(String.format(Locale.getDefault(),"Dropping %.1f barrels of %s in your truck",
              getTotalBarrelsInTruck(),
              getFirstBuilder().getFluidType().getName()));
        }
        // The message is logged first, because it reads totals from the builders that this line
        // clears.
        update(new ArrayList<RouteBuilder>());
        SystemStateManager.setSystemState(SystemState.ON_SHIFT_OFF_ROUTE);
    }

    /**
     * Migrates route builders to set fluid coming from each of the compartments
     * 
     */
    public static boolean migrateRouteBuilders() {
        Truck truck = Truck.getCurrentTruck();

        if (truck != null) {

            List<TruckCompartment> tcList = truck.getCompartments();

            if (tcList.size() > 0) {
                List<RouteBuilder> builders = RouteBuilder.getInstances();

                // Builders that already have compartment contents are treated as migrated, and so
                // is an empty list, which has nothing to migrate.
                if (builders.isEmpty() || builders.get(0).getTruckCompartmentContentsList() != null
                        && builders.get(0).getTruckCompartmentContentsList().size() > 0) {
                    return true;
                }

                // Map for keeping track of contribution of each route to a
                // compartment
                Map<Long, List<TruckCompartmentContents>> map = new HashMap<Long, List<TruckCompartmentContents>>();

                boolean success = true;
                for (RouteBuilder rb : builders) {
                    double barrelsHauled = rb.getBarrelsHauled();

                    for (TruckCompartment tc : tcList) {
                        List<TruckCompartmentContents> tccList = map.get(tc.getId());
                        // sum of the fluid in the compartment from past routes
                        double barrels = 0;
                        
                        if (tccList != null) {
                            for (TruckCompartmentContents tcc : tccList) {
                                if (tcc.getFluidsContent() != null) {
                                    for (FluidContent fc : tcc.getFluidsContent()) {
                                        barrels += fc.getBarrels();
                                    }
                                }
                            }
                        }

                        // Each builder's barrels fill the compartments greedily, in list order, up
                        // to each one's remaining capacity. Example: capacity 100 with 70 already
                        // used takes min(30, hauled).
                        double remainingCapacity = tc.getCapacity() - barrels;
                        double newBarrels = (remainingCapacity < barrelsHauled) ? remainingCapacity : barrelsHauled;
                        if (newBarrels > 0) {
                            TruckCompartmentContents tcContents = new TruckCompartmentContents(tc.getId(), tc.getName(),
                                    new FluidContent(rb.getFluidType().getId(), newBarrels));
                            rb.getTruckCompartmentContentsList().add(tcContents);

                            if (tccList == null) {
                                tccList = new ArrayList<TruckCompartmentContents>();
                            }
                            tccList.add(tcContents);
                            map.put(tc.getId(), tccList);
                            barrelsHauled -= newBarrels;
                        }
                    }

                    // Any barrels that do not fit abort the migration without saving. Compartment
                    // entries already added to earlier builders stay in memory only.
                    if (barrelsHauled != 0) {
                        success = false;
                        break;
                    }
                }

                // If the migration was successful, save all the new route builders
                if (success) {
                    update(builders);

                    // Update TruckCompartments
                    List<TruckCompartmentContents> tccList = new ArrayList<TruckCompartmentContents>();
                    for (Long compartmentId : map.keySet()) {
                        List<TruckCompartmentContents> contributions = map.get(compartmentId);
                        // Merges every builder's contribution into the first entry for that
                        // compartment, so it ends up with one FluidContent per route.
                        TruckCompartmentContents tccNew = contributions.get(0);
                        if (contributions.size() > 1) {
                            for (int i = 1; i < contributions.size(); i++) {
                                tccNew.getFluidsContent().add(contributions.get(i).getFluidsContent().get(0));
                            }
                        }
                        tccList.add(tccNew);
                    }
                    PersistedList.TRUCK_COMPARTMENTS_CONTENTS.saveAll(tccList);
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Sets the {@link RouteBuilder} internal collection to {@code instances}
     * 
     */
    public static void setInstance(List<RouteBuilder> instances) {
        // Same effect as update: replaces the whole persisted list.
        PersistedList.CurrentRouteBuilder.saveAll(instances);
    }

    /**
     * Sets the {@link RouteBuilder} internal collection to {@code instances}
     * 
     * @param instances
     */
    public static void update(List<RouteBuilder> instances) {
        PersistedList.CurrentRouteBuilder.saveAll(instances);
    }

    public static void updateOperatorIdForRoutes(long operatorId) {
        List<RouteBuilder> instances = getInstances();
        for (RouteBuilder inst : instances) {
            // The change persists only through the update below.
            inst.setOperatorId(operatorId);
        }

        update(instances);
    }

    /* updates truck compartment contents list with the given changes and removes empty compartments */
    private void updateTruckCompartmentList(List<TruckCompartmentContents> truckCompartmentsContentsList, double barrelsHauled) {
        for (TruckCompartmentContents tccNew : truckCompartmentsContentsList) { //for each compartment change (+X compartment 1 water, +Y compartment 2 water)
            // barrelsHauled is never decreased inside the loop, so this check only tells a
            // positive total apart from a non-positive one.
            if (barrelsHauled > 0) { //if we still have barrels to rearrange
                // For each matching compartment, the change is added to the content; the
                // compartment keeps any positive sum and the change keeps any shortfall. Example:
                // content 50 and change -80 leaves content 0 and change -30.
                for (TruckCompartmentContents tccPrev : getTruckCompartmentContentsList()){
                    if (tccPrev.getCompartmentId() == tccNew.getCompartmentId()) {
                        //get new fluid content
                        double barrelsNew = tccPrev.getFluidsContent().get(0).getBarrels() + tccNew.getFluidsContent().get(0).getBarrels();
                        // check result
                        tccPrev.getFluidsContent().get(0).setBarrels(barrelsNew > 0 ? barrelsNew : 0);
                        tccNew.getFluidsContent().get(0).setBarrels(barrelsNew < 0 ? barrelsNew : 0);
                    }
                }                
            }
        }
        //Removes compartments with 0 fluid in them.
        minimizeCompartmentList(getTruckCompartmentContentsList());
        // The caller's change list is also pruned, so the entries settled above disappear from it.
        minimizeCompartmentList(truckCompartmentsContentsList); 
    }
}
