/*
 * Holds an account-owned site action: a name, an action type kept as its display string, and three
 * lists of ids for fluid types, site types and truck types. When a cursor row is read, a Gson
 * instance is injected and the three id lists are decoded from JSON text columns. getContentValues
 * encodes the lists back to JSON with its own Gson. The nested ActionType enum maps the stored
 * string to a constant, and any unrecognized string becomes NO_ACTION.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolio.logistics.dao.DatabaseSchema;
import com.belrolio.logistics.dao.FluidTypeTable;
import com.belrolio.logistics.api.injector.Injector;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SiteAction extends OwnedModel {

    /**
     * Shared instance with id 0, action STOP and empty id lists. It is built through the private
     * constructor, so it never has a Gson injected.
     */
    public static final SiteAction NONE = new SiteAction(0, 0, 0, 0,
            "No Site Action", ActionType.STOP.toString(), new ArrayList<>(), new ArrayList<>(),
            new ArrayList<>());

    /**
     * Set only by member injection in the cursor constructor; instances from the private
     * constructor, including NONE, keep it null. Because the field is transient, Java
     * serialization and Gson skip it.
     */
    transient Gson gson;

    private final String name;
    private final String actionType;
    private final List<Long> fluidTypeIds;
    private final List<Long> truckTypeIds;
    private final List<Long> siteTypeIds;

    public SiteAction(Cursor cursor) {
        // The four inherited columns are read by the enum constant's ordinal, not by column name.
        // The cursor must therefore hold ID, CREATED, UPDATED and ACCOUNT_ID at the positions that
        // match their order in the column enum.
        super(cursor.getLong(DatabaseSchema.SiteActions.SiteActionColumns.ID.ordinal()),
                cursor.getLong(DatabaseSchema.SiteActions.SiteActionColumns.CREATED.ordinal()),
                cursor.getLong(DatabaseSchema.SiteActions.SiteActionColumns.UPDATED.ordinal()),
                cursor.getLong(DatabaseSchema.SiteActions.SiteActionColumns.ACCOUNT_ID.ordinal()));
        // Injection has to run before the fromJson calls below, because they use the injected gson
        // field.
        Injector.getApiComponent().inject(this);
        // The anonymous TypeToken subclass keeps the generic List<Long> type. Gson then decodes a
        // JSON array such as [3,7] into Long elements instead of Double.
        Type listLong = new TypeToken<List<Long>>() {
        }.getType();
        name = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.SiteActions.SiteActionColumns.NAME.getColumnName()));
        actionType = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.SiteActions.SiteActionColumns.ACTION_TYPE.getColumnName()));
        fluidTypeIds = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.SiteActions.SiteActionColumns.FLUID_TYPE_IDS.getColumnName())), listLong);
        siteTypeIds = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.SiteActions.SiteActionColumns.SITE_TYPE_IDS.getColumnName())), listLong);
        truckTypeIds = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseSchema.SiteActions.SiteActionColumns.TRUCK_TYPE_IDS.getColumnName())), listLong);
    }

    /**
     * Arguments come in the order fluid, site, then truck type ids, which differs from the field
     * declaration order. Callers must pass the lists in this order.
     */
    private SiteAction(long id, long created, long updated, long accountId, String name,
                       String actionType, List<Long> fluidTypeIds, List<Long> siteTypeIds,
                       List<Long> truckTypeIds) {
        super(id, created, updated, accountId);
        this.name = name;
        this.actionType = actionType;
        this.fluidTypeIds = fluidTypeIds;
        this.siteTypeIds = siteTypeIds;
        this.truckTypeIds = truckTypeIds;
    }

    /**
     * Returns a new instance on each call, with id 0, action STOP and empty lists. Its name
     * prompts the user to pick an action type.
     */
    public static SiteAction getDefaultSelectionSiteAction() {
        return new SiteAction(0, 0, 0, 0,
                "Please Select Action Type", ActionType.STOP.toString(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>());
    }

    public ActionType getActionType() {
        // Resolves the stored string on each call. The lookup matches display names, so a stored
        // "Pick Up" gives PICK_UP while "PICK_UP" gives NO_ACTION. A null stored string throws
        // NullPointerException from the precondition.
        return ActionType.actionTypeForName(this.actionType);
    }

    @Override
    public ContentValues getContentValues() {
        // Uses a local Gson instead of the injected field, so this also works for instances whose
        // gson field is null.
        Gson gson = new Gson();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseSchema.SiteActions.SiteActionColumns.ID.getColumnName(), getId());
        contentValues.put(DatabaseSchema.SiteActions.SiteActionColumns.CREATED.getColumnName(),
                getCreated());
        contentValues.put(DatabaseSchema.SiteActions.SiteActionColumns.UPDATED.getColumnName(),
                getUpdated());
        contentValues.put(DatabaseSchema.SiteActions.SiteActionColumns.ACCOUNT_ID.getColumnName(),
                getAccountId());
        contentValues.put(DatabaseSchema.SiteActions.SiteActionColumns.NAME.getColumnName(), getName());
        // Writes the display name of the resolved type, so an unrecognized stored action type is
        // saved back as "No Action".
        contentValues.put(DatabaseSchema.SiteActions.SiteActionColumns.ACTION_TYPE.getColumnName(),
                getActionType().toString());
        contentValues.put(DatabaseSchema.SiteActions.SiteActionColumns.FLUID_TYPE_IDS.getColumnName(),
                gson.toJson(getFluidTypeIds()));
        contentValues.put(DatabaseSchema.SiteActions.SiteActionColumns.SITE_TYPE_IDS.getColumnName(),
                gson.toJson(getSiteTypeIds()));
        contentValues.put(DatabaseSchema.SiteActions.SiteActionColumns.TRUCK_TYPE_IDS.getColumnName(),
                gson.toJson(getTruckTypeIds()));
        return contentValues;
    }

    public List<Long> getFluidTypeIds() {
        // Returns a read-only view of the stored list, whereas the site and truck type getters
        // below return their lists directly.
        return Collections.unmodifiableList(fluidTypeIds);
    }

    public List<FluidType> getFluidTypes() {
        // Looks up the FluidType objects for this action's ids in FluidTypeTable on each call.
        return FluidTypeTable.getInstance().getByIds(getFluidTypeIds());
    }

    public String getName() {
        return name;
    }

    public List<Long> getSiteTypeIds() {
        return siteTypeIds;
    }

    public List<Long> getTruckTypeIds() {
        return truckTypeIds;
    }

    @Override
    public String toString() {
        return getName();
    }

    public enum ActionType {
        PICK_UP("Pick Up"),
        DROP_OFF("Drop Off"),
        STOP("STOP"),
        WAIT("WAIT"),
        NO_ACTION("No Action");

        private final String name;

        ActionType(String name) {
            this.name = name;
        }

        /**
         * Searches the constants in declaration order and compares the argument with each
         * constant's display name, not its enum name. The first match is returned, and no match
         * gives NO_ACTION.
         */
        static ActionType actionTypeForName(String actionTypeName) {
            Preconditions.checkNotNull(actionTypeName);
            for (ActionType actionType : ActionType.values()) {
                if (actionTypeName.equals(actionType.name)) {
                    return actionType;
                }
            }
            return NO_ACTION;
        }

        @Override
        public String toString() {
            // Returns the display name, which is the form stored in the database and the form
            // actionTypeForName matches.
            return name;
        }
    }
}
