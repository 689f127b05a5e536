/*
 * Models one step of a job specification: a site action performed on an amount of a fluid type at
 * a site, with an ordering value. It is filled from JSON by Gson or from a job actions table row,
 * and written back through getContentValues. The unit string decides whether the amount is in
 * gallons or barrels, and conversions go through FluidUnitsOfMeasurement. The title and
 * description text is built from lookups of the site action, fluid type and site, then cached on
 * the instance.
 */
package com.belrolio.logistics.model;

import static com.belrolio.logistics.model.FluidUnitsOfMeasurement.BARREL;
import static com.belrolio.logistics.model.FluidUnitsOfMeasurement.GALLONS;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.belrolio.logistics.dao.DatabaseSchema;
import com.belrolio.logistics.dao.FluidTypeTable;
import com.belrolio.logistics.dao.SiteActionDao;
import com.belrolio.logistics.dao.SiteRepository;

public class JobAction extends OwnedModel {

    @SerializedName("siteActionId")
    private long siteActionId;

    @SerializedName("fluidTypeId")
    private long fluidTypeId;

    /**
     * Job.onSiteAction treats a value below 1 as matching any site.
     */
    @SerializedName("siteId")
    private long siteId;

    @SerializedName("chargeTypeId")
    private long chargeTypeId;

    @SerializedName("jobSpecId")
    private long jobSpecId;

    /**
     * Given in the unit named by the unit field, not in a fixed unit.
     */
    @SerializedName("amount")
    private double amount;

    @SerializedName("unit")
    private String unit;

    /**
     * Persisted and read back, but this class does not sort by it.
     */
    @SerializedName("ordering")
    private long ordering;

    /**
     * Because of the serialized name, a description present in the JSON is returned unchanged;
     * otherwise getActionDescription builds it once. Neither text field is written by
     * getContentValues or read by the Cursor constructor.
     */
    @SerializedName("actionDescription")
    private String actionDescription;

    @SerializedName("actionTitle")
    private String actionTitle;


    public JobAction(long id, long created, long updated, long accountId) {
        super(id, created, updated, accountId);
    }

    /**
     * Leaves actionDescription and actionTitle null, so a row-loaded action always builds them on
     * first use.
     */
    public JobAction(Cursor c) {
        super(c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.ID.getColumnName())),
                c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.CREATED.getColumnName())),
                c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.UPDATED.getColumnName())),
                c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.ACCOUNT_ID.getColumnName())));
        this.siteActionId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.SITE_ACTION_ID.getColumnName()));
        this.fluidTypeId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.FLUID_TYPE_ID.getColumnName()));
        this.siteId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.SITE_ID.getColumnName()));
        this.chargeTypeId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.CHARGE_TYPE_ID.getColumnName()));
        this.jobSpecId = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.JOB_SPEC_ID.getColumnName()));
        this.amount = c.getDouble(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.AMOUNT.getColumnName()));
        this.unit = c.getString(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.UNIT.getColumnName()));
        this.ordering = c.getLong(c.getColumnIndexOrThrow(DatabaseSchema.JobActions.JobActionColumns.ORDERING.getColumnName()));
    }

    /**
     * The columns mirror the Cursor constructor; the two cached text fields are not stored.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(DatabaseSchema.JobActions.JobActionColumns.ID.getColumnName(), getId());
        values.put(DatabaseSchema.JobActions.JobActionColumns.CREATED.getColumnName(), getCreated());
        values.put(DatabaseSchema.JobActions.JobActionColumns.UPDATED.getColumnName(), getUpdated());
        values.put(DatabaseSchema.JobActions.JobActionColumns.ACCOUNT_ID.getColumnName(), getAccountId());
        values.put(DatabaseSchema.JobActions.JobActionColumns.SITE_ACTION_ID.getColumnName(), getSiteActionId());
        values.put(DatabaseSchema.JobActions.JobActionColumns.FLUID_TYPE_ID.getColumnName(), getFluidTypeId());
        values.put(DatabaseSchema.JobActions.JobActionColumns.SITE_ID.getColumnName(), getSiteId());
        values.put(DatabaseSchema.JobActions.JobActionColumns.CHARGE_TYPE_ID.getColumnName(), getChargeTypeId());
        values.put(DatabaseSchema.JobActions.JobActionColumns.JOB_SPEC_ID.getColumnName(), getJobSpecId());
        values.put(DatabaseSchema.JobActions.JobActionColumns.AMOUNT.getColumnName(), getAmount());
        values.put(DatabaseSchema.JobActions.JobActionColumns.UNIT.getColumnName(), getUnit());
        values.put(DatabaseSchema.JobActions.JobActionColumns.ORDERING.getColumnName(), getOrdering());
        return values;
    }

    public long getSiteActionId() {
        return siteActionId;
    }

    public long getFluidTypeId() {
        return fluidTypeId;
    }

    public long getSiteId() {
        return siteId;
    }

    public long getChargeTypeId() {
        return chargeTypeId;
    }

    public long getJobSpecId() {
        return jobSpecId;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Normalizes to barrels: a gallons amount goes through usGallonToOilBarrel, and any other unit
     * is returned unchanged, since it is treated as barrels.
     */
    public double getAmountInBarrels() {
        if (fluidTypeBasedOnUnit() == GALLONS) {
            return FluidUnitsOfMeasurement.usGallonToOilBarrel(amount);
        } else {
            return amount;
        }
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Only an exact match with the GALLONS key gives GALLONS; any other unit, including null or a
     * different casing, counts as BARREL.
     */
    public FluidUnitsOfMeasurement fluidTypeBasedOnUnit() {
        FluidUnitsOfMeasurement fluidTypeBasedOnUnit;
        if (GALLONS.getKey().equals(getUnit())) {
            fluidTypeBasedOnUnit = GALLONS;
        } else {
            fluidTypeBasedOnUnit = BARREL;
        }
        return fluidTypeBasedOnUnit;
    }


    public long getOrdering() {
        return ordering;
    }

    /**
     * Built once and cached, so a later change in the unit that
     * FluidUnitsOfMeasurement.getInstance(context) returns does not refresh the text. A lookup
     * that returns null gives an empty name in its place.
     */
    public String getActionDescription(final Context context) {
        if (actionDescription == null) {
            StringBuilder sb = new StringBuilder();
            SiteAction siteAction = SiteActionDao.getInstance().getById(this.siteActionId);
            FluidType fluidType = FluidTypeTable.getInstance().getById(this.fluidTypeId);
            Site site = SiteRepository.getInstance().getById(this.siteId);
            String amountValue = "";
            // Uses the amount unchanged when the stored unit equals the display unit, and converts
            // between barrels and gallons in either direction otherwise; if the display unit is
            // neither of those two, the amount text stays empty.
            if (fluidTypeBasedOnUnit() == FluidUnitsOfMeasurement.getInstance(context)) {
                amountValue = amount + "";
            } else if (fluidTypeBasedOnUnit() == BARREL && FluidUnitsOfMeasurement.getInstance(context) == GALLONS) {
                amountValue = FluidUnitsOfMeasurement.oilBarrelToUsGallon(amount) + "";
            } else if (fluidTypeBasedOnUnit() == GALLONS && FluidUnitsOfMeasurement.getInstance(context) == BARREL) {
                amountValue = FluidUnitsOfMeasurement.usGallonToOilBarrel(amount) + "";
            }

            // The text reads site action name, amount, display unit key, fluid name, "at" and site
            // name; the amount uses Java's double formatting, so 42 prints as "42.0".
            sb.append(siteAction != null ? siteAction.getName() : "")
                    .append(" " + amountValue + " " + FluidUnitsOfMeasurement.getInstance(context).getKey() + " ")
                    .append(fluidType != null ? fluidType.getName() : "")
                    .append(" at ")
                    .append(site != null ? site.getName() : "");
            actionDescription = sb.toString();
        }
        return actionDescription;
    }

    /**
     * Like the description, a value from JSON wins; otherwise it is built and cached as "<site
     * action name> at <site name>", with empty names for failed lookups.
     */
    public String getActionTitle() {
        if (actionTitle == null) {
            StringBuilder sb = new StringBuilder();
            SiteAction siteAction = SiteActionDao.getInstance().getById(this.siteActionId);
            Site site = SiteRepository.getInstance().getById(this.siteId);
            sb.append(siteAction != null ? siteAction.getName() : "")
                    .append(" at ")
                    .append(site != null ? site.getName() : "");
            actionTitle = sb.toString();
        }
        return actionTitle;
    }
}
