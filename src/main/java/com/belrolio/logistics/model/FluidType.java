/*
 * Models a fluid type owned by an account, with a display name, an abbreviation and a hex color,
 * and maps it to and from a local database row. The cursor constructor reads a row, and
 * getContentValues writes one with the same columns, so a saved type can be read back. NONE and
 * getDefaultSelectionFluidType supply placeholder types with ID 0.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.belrolio.logistics.dao.DatabaseSchema;

/**
 * A type of fluid being hauled on a job.
 */
public final class FluidType extends OwnedModel {
    /**
     * ID, timestamps and account ID are all 0, and the color is white (#FFFFFF).
     */
    public static final FluidType NONE = new FluidType(0, 0, 0, 0, "No Fluid Type", "None", "#FFFFFF");

    /**
     * The fluid name. This value is displayed directly to users.
     */
    @SerializedName("name")
    private final String name;

    /**
     * The fluid name abbreviation.
     */
    @SerializedName("abbreviation")
    private final String nameAbbreviation;

    /**
     * The hex color of the fluid type.
     */
    @SerializedName("color")
    private final String colorHex;

    /**
     * Constructs a new fluid type instance.
     */
    public FluidType(long id, long created, long updated, long accountId, String name,
                     String nameAbbreviation, String colorHex) {
        super(id, created, updated, accountId);
        this.name = name;
        this.nameAbbreviation = nameAbbreviation;
        this.colorHex = colorHex;
    }

    /**
     * Builds a fresh instance on every call. It differs from NONE only in its name, so both carry
     * ID 0.
     */
    public  static FluidType getDefaultSelectionFluidType() {
        return new FluidType(0, 0, 0, 0, "Please Select Fluid Type", "None", "#FFFFFF");
    }

    public FluidType(Cursor cursor){
        // The four numeric values are read by the ordinal of each enum constant, not by column
        // name. They are right only when the cursor's columns come in the same order as
        // FluidTypeColumns declares them. The text columns below are found by name and throw
        // IllegalArgumentException if absent.
        super(
                cursor.getLong( DatabaseSchema.FluidTypes.FluidTypeColumns.ID.ordinal() ),
                cursor.getLong( DatabaseSchema.FluidTypes.FluidTypeColumns.CREATED.ordinal() ),
                cursor.getLong( DatabaseSchema.FluidTypes.FluidTypeColumns.UPDATED.ordinal() ),
                cursor.getLong( DatabaseSchema.FluidTypes.FluidTypeColumns.ACCOUNT_ID.ordinal() ) );

        this.name = cursor.getString( cursor.getColumnIndexOrThrow(
                        DatabaseSchema.FluidTypes.FluidTypeColumns.NAME.getColumnName() ));

        this.nameAbbreviation = cursor.getString( cursor.getColumnIndexOrThrow(
                        DatabaseSchema.FluidTypes.FluidTypeColumns.NAME_ABBREVIATION.getColumnName() ));

        this.colorHex = cursor.getString( cursor.getColumnIndexOrThrow(
                        DatabaseSchema.FluidTypes.FluidTypeColumns.COLOR.getColumnName()  ));
    }

    public String getName() {
        return name;
    }

    @Override
    public ContentValues getContentValues() {
        // Uses the same column names the cursor constructor reads, including the account ID from
        // the owning model, so a row written from these values reads back into the same fields.
        final ContentValues values = new ContentValues();
        values.put(DatabaseSchema.FluidTypes.FluidTypeColumns.ID.getColumnName(), getId());
        values.put(DatabaseSchema.FluidTypes.FluidTypeColumns.CREATED.getColumnName(), getCreated());
        values.put(DatabaseSchema.FluidTypes.FluidTypeColumns.UPDATED.getColumnName(), getUpdated());
        values.put(DatabaseSchema.FluidTypes.FluidTypeColumns.ACCOUNT_ID.getColumnName(), getAccountId());
        values.put(DatabaseSchema.FluidTypes.FluidTypeColumns.NAME.getColumnName(), name);
        values.put(DatabaseSchema.FluidTypes.FluidTypeColumns.NAME_ABBREVIATION.getColumnName(), nameAbbreviation);
        values.put(DatabaseSchema.FluidTypes.FluidTypeColumns.COLOR.getColumnName(), colorHex);
        return values;
    }


    public String getColorHex() {
        return colorHex;
    }

    /**
     * Returns the display name, so NONE shows as "No Fluid Type" wherever it is turned into text.
     */
    @Override public String toString() {
        return getName();
    }
}
