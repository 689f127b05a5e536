/*
 * A named truck category owned by an account, holding the ids of the site actions and fluid types
 * it allows, and mapping to and from one database row. The cursor constructor reads a row and
 * parses the two id lists from JSON text. getContentValues writes the same columns back, turning
 * each list into JSON text with Gson, so the column names and the list format must stay the same
 * in both.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolio.logistics.dao.DatabaseSchema.TruckTypes.TruckTypeColumns;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class TruckType extends OwnedModel {
    // ===========================================================
    // Public constants
    // ===========================================================
    public static final TruckType NONE = new TruckType(0, 0, 0, 0, "No Truck Type", new ArrayList<Long>(), new ArrayList<Long>());

    // ===========================================================
    // Members
    // ===========================================================
    private final String name;
    /**
     * Ids of allowed site actions, stored in the database as a JSON array of numbers; no method in
     * this class changes the list.
     */
    private final List<Long> siteActionIds;
    private final List<Long> fluidTypeIds;

    // ===========================================================
    // Constructors
    // ===========================================================
    private TruckType(long id, long created, long updated, long accountId, String name, List<Long> siteActionIds, List<Long> fluidTypeIds) {
        super(id, created, updated, accountId);
        this.name = name;
        // The given lists are copied, so later changes by the caller do not reach this object;
        // NONE gets its own empty lists this way.
        this.siteActionIds = new ArrayList<>(siteActionIds);
        this.fluidTypeIds = new ArrayList<>(fluidTypeIds);
    }

    /**
     * Reads the row at the cursor's current position; getColumnIndexOrThrow throws
     * IllegalArgumentException if a needed column is not in the query.
     */
    public TruckType(Cursor cursor) {
        super(
                cursor.getLong(cursor.getColumnIndexOrThrow(TruckTypeColumns.ID.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(TruckTypeColumns.CREATED.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(TruckTypeColumns.UPDATED.getColumnName())),
                cursor.getLong(cursor.getColumnIndexOrThrow(TruckTypeColumns.ACCOUNT_ID.getColumnName()))
        );
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds Long elements instead of
        // the Doubles it would choose for untyped JSON numbers.
        Type listLongType = new TypeToken<List<Long>>() {}.getType();
        this.name = cursor.getString(cursor.getColumnIndexOrThrow(TruckTypeColumns.NAME.getColumnName()));
        // If the column holds SQL NULL, getString gives null and Gson returns null, so this list
        // can be null here, unlike after the private constructor.
        this.siteActionIds = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(TruckTypeColumns.SITE_ACTION_IDS.getColumnName())), listLongType);
        this.fluidTypeIds = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(TruckTypeColumns.FLUID_TYPE_IDS.getColumnName())), listLongType);
    }

    // ===========================================================
    // Model Methods (and overrides)
    // ===========================================================
    @Override
    public ContentValues getContentValues() {
        Gson gson = new Gson();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TruckTypeColumns.ID.getColumnName(), getId());
        contentValues.put(TruckTypeColumns.CREATED.getColumnName(), getCreated());
        contentValues.put(TruckTypeColumns.UPDATED.getColumnName(), getUpdated());
        contentValues.put(TruckTypeColumns.ACCOUNT_ID.getColumnName(), getAccountId());
        contentValues.put(TruckTypeColumns.NAME.getColumnName(), getName());
        // Gson writes the list as JSON text, e.g. the ids 3 and 7 become [3,7], which the cursor
        // constructor parses back into a list.
        contentValues.put(TruckTypeColumns.SITE_ACTION_IDS.getColumnName(), gson.toJson(siteActionIds));
        contentValues.put(TruckTypeColumns.FLUID_TYPE_IDS.getColumnName(), gson.toJson(fluidTypeIds));
        return contentValues;
    }

    // ===========================================================
    // java.lang.Object Methods (and overrides)
    // ===========================================================
    @Override
    public String toString() {
        // The display text is the name alone, e.g. NONE shows as No Truck Type.
        return name;
    }

    // ===========================================================
    // Getters and Setters
    // ===========================================================
    public String getName() {
        return name;
    }
}
