/*
 * Bundles four reference lists (fluid types, site types, site actions and truck types) and writes
 * them to local storage. The private constructor copies each list. save() then takes each matching
 * repository in turn and calls recreateTable before saveAll with that copy.
 */
package com.belrolio.logistics.model;

import com.google.gson.annotations.SerializedName;
import com.belrolio.logistics.dao.FluidTypeTable;
import com.belrolio.logistics.dao.SiteActionDao;
import com.belrolio.logistics.dao.SiteTypeRepository;
import com.belrolio.logistics.dao.TruckTypeRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * This class captures the general constant lists of the android app.
 */
public final class Constants implements Savable {

    @SerializedName("fluidTypes")
    private final List<FluidType> fluidTypes;

    @SerializedName("siteTypes")
    private final List<SiteType> siteTypes;

    @SerializedName("siteActions")
    private final List<SiteAction> siteActions;

    @SerializedName("truckTypes")
    private final List<TruckType> truckTypes;

    private Constants(List<FluidType> fluidTypes, List<SiteType> siteTypes,
                      List<SiteAction> siteActions, List<TruckType> truckTypes) {
        // Copying into new ArrayLists keeps later changes to the caller's lists out of this
        // object. A null argument makes the ArrayList constructor throw NullPointerException.
        this.fluidTypes = new ArrayList<FluidType>(fluidTypes);
        this.siteTypes = new ArrayList<SiteType>(siteTypes);
        this.siteActions = new ArrayList<SiteAction>(siteActions);
        this.truckTypes = new ArrayList<TruckType>(truckTypes);
    }

    public List<FluidType> getFluidTypes() {
        return fluidTypes;
    }

    public List<SiteAction> getSiteActions() {
        return siteActions;
    }

    public List<SiteType> getSiteTypes() {
        return siteTypes;
    }

    public List<TruckType> getTruckTypes() {
        return truckTypes;
    }

    /**
     * For each repository the recreateTable call comes before its saveAll, and the four
     * repositories are handled one after another. The getters hand out these stored lists
     * themselves, so a change made through a getter before save() is what gets saved.
     */
    @Override public void save() {
        FluidTypeTable.getInstance().recreateTable();
        FluidTypeTable.getInstance().saveAll(fluidTypes, null);

        SiteTypeRepository.getInstance().recreateTable();
        SiteTypeRepository.getInstance().saveAll(siteTypes, null);

        SiteActionDao.getInstance().recreateTable();
        SiteActionDao.getInstance().saveAll(siteActions, null);

        TruckTypeRepository.getInstance().recreateTable();
        TruckTypeRepository.getInstance().saveAll(truckTypes, null);
    }
}
